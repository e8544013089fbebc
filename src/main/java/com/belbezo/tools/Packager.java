package com.belbezo.tools;

import com.belbezo.bean.ShareDoc;
import com.belbezo.bean.ShowPageBean;
import com.belbezo.manage.WhiteBoradManager;
import com.belbezo.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns documents into the data of the ShowPage and DocumentChange room messages and back, and
 * the room's file list into WhiteBoradManager's documents.
 * <pre>
 * {"sourceInstanceId":"default", "isMedia", "isDynamicPPT", "isGeneralFile", "isH5Document",
 *  "filedata":{"fileid", "filename", "filetype", "type", "currpage", "pagenum", "pptslide", "pptstep",
 *              "steptotal", "swfpath", "baseurl", "cospdfpath", "filecategory"}}
 * </pre>
 */
public class Packager {

    public static JSONObject pageSendData(ShareDoc doc) {
        JSONObject data = new JSONObject();
        JSONObject filedata = new JSONObject();
        try {
            data.put("sourceInstanceId", "default");
            data.put("isMedia", doc.isMedia());
            data.put("isDynamicPPT", doc.isDynamicPPT());
            data.put("isGeneralFile", doc.isGeneralFile());
            data.put("isH5Document", doc.isH5Docment());
            filedata.put("fileid", doc.getFileid());
            filedata.put("filename", doc.getFilename());
            filedata.put("filetype", doc.getFiletype());
            filedata.put("type", doc.getType());
            filedata.put("currpage", doc.getCurrentPage());
            filedata.put("pagenum", doc.getPagenum());
            filedata.put("pptslide", doc.getPptslide());
            filedata.put("pptstep", doc.getPptstep());
            filedata.put("steptotal", doc.getSteptotal());
            filedata.put("swfpath", doc.getSwfpath());
            filedata.put("baseurl", doc.getBaseurl());
            filedata.put("cospdfpath", doc.getCospdfpath());
            filedata.put("filecategory", doc.getFilecategory());
            data.put("filedata", filedata);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return data;
    }

    public static ShowPageBean getShowPageBean(ShareDoc doc) {
        return new ShowPageBean(pageSendData(doc));
    }

    /**
     * The document a ShowPage or DocumentChange message's data describes.
     */
    public static ShareDoc pageDoc(JSONObject data) {
        JSONObject filedata = data.optJSONObject("filedata");
        if (filedata == null) {
            filedata = new JSONObject();
        }
        ShareDoc doc = new ShareDoc();
        doc.setMedia(data.optBoolean("isMedia"));
        doc.setDynamicPPT(data.optBoolean("isDynamicPPT"));
        doc.setGeneralFile(data.optBoolean("isGeneralFile"));
        doc.setH5Docment(data.optBoolean("isH5Document"));
        doc.setFileid(filedata.optLong("fileid"));
        doc.setFilename(filedata.optString("filename", null));
        doc.setFiletype(filedata.optString("filetype", null));
        doc.setType(filedata.optInt("type"));
        doc.setCurrentPage(filedata.optInt("currpage", 1));
        doc.setPagenum(filedata.optInt("pagenum", 1));
        doc.setPptslide(filedata.optInt("pptslide", 1));
        doc.setPptstep(filedata.optInt("pptstep"));
        doc.setSteptotal(filedata.optInt("steptotal"));
        doc.setSwfpath(filedata.optString("swfpath", null));
        doc.setBaseurl(filedata.optString("baseurl", null));
        doc.setCospdfpath(filedata.optString("cospdfpath", null));
        doc.setFilecategory(filedata.optInt("filecategory"));
        return doc;
    }

    /**
     * Fills WhiteBoradManager from the room's file list (a JSON array, or its text): the blank
     * board (fileid 0) first, then each file. Without a file of type 1 the blank board is the
     * default document, which becomes the current one where none is.
     */
    public static void AddCourseware(Object fileList) {
        WhiteBoradManager manager = WhiteBoradManager.getInstance();
        ShareDoc blank = new ShareDoc();
        blank.setFileid(0);
        blank.setFilename("whiteboard");
        blank.setFiletype("whiteboard");
        blank.setGeneralFile(true);
        manager.addDocList(blank);
        try {
            JSONArray files = fileList instanceof JSONArray ? (JSONArray) fileList : new JSONArray(String.valueOf(fileList));
            for (int i = 0; i < files.length(); i++) {
                manager.addDocList(fileDoc(files.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (manager.getDefaultFileDoc() == null) {
            manager.setDefaultFileDoc(blank.clone());
        }
        if (manager.getCurrentFileDoc() == null) {
            manager.setCurrentFileDoc(manager.getDefaultFileDoc());
        }
    }

    /**
     * A file of the room's list. fileprop 1 is a dynamic PPT, 2 an H5 courseware; isMedia (true
     * or 1) marks audio and video.
     */
    private static ShareDoc fileDoc(JSONObject file) {
        ShareDoc doc = new ShareDoc();
        doc.setFileid(file.optLong("fileid"));
        doc.setFilename(file.optString("filename"));
        doc.setFiletype(file.optString("filetype"));
        doc.setType(file.optInt("type"));
        doc.setPagenum(file.optInt("pagenum", 1));
        doc.setSwfpath(file.optString("swfpath"));
        doc.setDownloadpath(file.optString("downloadpath"));
        doc.setSize(file.optLong("size"));
        doc.setStatus(file.optInt("status"));
        doc.setFileprop(file.optInt("fileprop"));
        doc.setFilecategory(file.optInt("filecategory"));
        doc.setPreloadingzip(file.optString("preloadingzip"));
        doc.setCospdfpath(file.optString("cospdfpath"));
        doc.setDynamicPPT(doc.getFileprop() == 1);
        doc.setH5Docment(doc.getFileprop() == 2);
        doc.setGeneralFile(doc.getFileprop() == 0);
        doc.setMedia(Tools.isTure(file.opt("isMedia")));
        return doc;
    }
}
