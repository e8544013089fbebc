/*
 * Holds the room's shared-document state in a lazily created singleton: a map of documents keyed
 * by file id, the current file and media documents, a blank board with file id 0, a default
 * document, and the file server address used to build ClientAPI URLs. Documents enter through
 * addDocList or onRoomFileChange, and getDocList and getMediaList rebuild sorted lists from the
 * map on each call. A delete succeeds over HTTP, and a photo reaches onUploadPhotos; in both cases
 * a DocumentChange message goes to the other peers and the same change is applied locally.
 * onRoomFileChange ends by notifying the registered IWBStateCallBack, and when the current
 * document is deleted it calls back into WhiteBoradConfig to switch documents.
 */
package com.belbezo.manage;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.bean.ShareDoc;
import com.belbezo.common.CallJSInterface;
import com.belbezo.fragment.WhiteRoomInfo;
import com.belbezo.http.HttpHelp;
import com.belbezo.http.ResponseCallBack;
import com.belbezo.interfaces.IWBStateCallBack;
import com.belbezo.tools.Packager;
import com.belbezo.utils.SortFileUtil;
import com.belbezo.utils.UploadFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteBoradManager {


    private static WhiteBoradManager mInstance;
    /**
     * The blank board, set whenever a document with file id 0 is added or made current; getDocList
     * inserts it at index 0.
     */
    ShareDoc mBlankShareDoc;
    /**
     * Base URL given to the default document when that document has none of its own, in
     * setDefaultFileDoc and localChangeDoc.
     */
    public String DefaultBaseurl = null;
    /**
     * Only changed by setContainClassBegin and reset by clear; nothing else in this class reads
     * it.
     */
    boolean isContain = false;
    private String peerId = "";
    private String serial = "";
    private String fileServierUrl = "";
    /**
     * Joined with the protocol and fileServierUrl to form request URLs, as in delRoomFile and
     * uploadRoomFile.
     */
    private int fileServierPort = 80;
    private ShareDoc currentFileDoc;
    private ShareDoc currentMediaDoc; //音视频
    private ShareDoc defaultFileDoc; //默认文档
    /**
     * Keyed by file id, so adding a document whose id is already present replaces the earlier
     * entry.
     */
    private ConcurrentHashMap<Long, ShareDoc> docMap = new ConcurrentHashMap<>();//文档
    private ConcurrentHashMap<Long, ShareDoc> mediaMap = new ConcurrentHashMap<>();//音视频
    /**
     * Rebuilt by each getDocList call; callGetNextDoc and resumeFileList work on whatever that
     * last rebuild left in it.
     */
    private List<ShareDoc> docList = Collections.synchronizedList(new ArrayList<ShareDoc>());//文档集合
    private ArrayList<ShareDoc> mediaList = new ArrayList<>();//媒体文件集合
    private IWBStateCallBack callBack;
    private Context mContext;

    public ShareDoc getmBlankShareDoc() {
        return mBlankShareDoc;
    }

    public void setmBlankShareDoc(ShareDoc mBlankShareDoc) {
        this.mBlankShareDoc = mBlankShareDoc;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public ShareDoc getDefaultFileDoc() {
        return defaultFileDoc;
    }

    /**
     * 设置默认文档
     */
    public void setDefaultFileDoc(ShareDoc defaultFileDoc) {
        // Only when a preloaded default exists with the same file id is an empty baseurl filled
        // from DefaultBaseurl. The passed object is changed in place and stored without a clone.
        if (ProLoadingDoc.getInstance().defaultFileDoc != null) {
            if (defaultFileDoc.getFileid() == ProLoadingDoc.getInstance().defaultFileDoc.getFileid()) {
                if (TextUtils.isEmpty(defaultFileDoc.getBaseurl()) && !TextUtils.isEmpty(WhiteBoradManager.getInstance().DefaultBaseurl)) {
                    defaultFileDoc.setBaseurl(WhiteBoradManager.getInstance().DefaultBaseurl);
                }
            }
        }
        this.defaultFileDoc = defaultFileDoc;
    }

    public List<ShareDoc> getDocList() {
        // The same list object is cleared and refilled on each call, so a caller that keeps the
        // returned reference sees it change on the next call.
        docList.clear();
        if (docMap != null && docMap.size() > 0) {
            Collection<ShareDoc> shareDocs = docMap.values();
            for (ShareDoc doc : shareDocs) {
                // File id 0 is skipped here so the blank board appears only once, at index 0.
                if (doc.getFileid() != 0 && doc != null) { //空白板
                    docList.add(doc);
                }
            }
            // A sort failure is printed, and the list then stays in the map's iteration order.
            try {
                SortFileUtil.getInstance().toSort(docList, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For example, map ids {0, 12, 7} give the sorted 12 and 7, then the blank board at index
        // 0, three entries in all. If no blank board was ever set, index 0 holds null.
        docList.add(0, mBlankShareDoc);
        return docList;
    }

    public ArrayList<ShareDoc> getMediaList() {
        // Entries come from docMap, those with isMedia true; mediaMap is not read. The sort runs
        // after each entry, so the result is in sorted order once the loop ends.
        mediaList.clear();
        if (docMap != null && docMap.size() > 0) {
            Collection<ShareDoc> shareDocs = docMap.values();
            for (ShareDoc doc : shareDocs) {
                if (doc.isMedia()) {
                    mediaList.add(doc);
                }
                SortFileUtil.getInstance().toSort(mediaList, false);
            }
        }
        return mediaList;
    }

    public void addDocList(ShareDoc doc) {
        // Type 1 marks the default document; a clone is kept, so later changes to doc do not reach
        // defaultFileDoc.
        if (doc.getType() == 1) {
            defaultFileDoc = doc.clone();
        }
        if (doc.getFileid() == 0) {
            setmBlankShareDoc(doc);
        }
        docMap.put(doc.getFileid(), doc);
    }

    public ShareDoc getCurrentMediaDoc() {
        // Never returns null: an empty ShareDoc is created on the first read and again after
        // clear.
        if (currentMediaDoc == null) {
            currentMediaDoc = new ShareDoc();
        }
        return currentMediaDoc;
    }

    public void setCurrentMediaDoc(ShareDoc currentMediaDoc) {
        this.currentMediaDoc = currentMediaDoc;
    }

    public String getFileServierUrl() {
        return fileServierUrl;
    }

    public void setFileServierUrl(String fileServier) {
        this.fileServierUrl = fileServier;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public int getFileServierPort() {
        return fileServierPort;
    }

    public void setFileServierPort(int fileServierPort) {
        this.fileServierPort = fileServierPort;
    }

    public ShareDoc getCurrentFileDoc() {
        return currentFileDoc;
    }

    public void setCurrentFileDoc(ShareDoc doc) {
        if (doc != null) {
            // A clone is stored, so the caller's later edits do not change the current document.
            // For a non-blank document already in the map, the map's filecategory is copied onto
            // the caller's doc before its entry is replaced by a clone. A document not yet in the
            // map is not added, and null is ignored.
            currentFileDoc = doc.clone();
            if (doc.getFileid() == 0) {
                mBlankShareDoc = doc.clone();
            } else {
                if (docMap.containsKey(doc.getFileid())) {
                    int filecategory = docMap.get(doc.getFileid()).getFilecategory();
                    doc.setFilecategory(filecategory);
                    docMap.replace(doc.getFileid(), doc.clone());
                }
            }

        }
    }

    public static WhiteBoradManager getInstance() {
        // String literals are interned, so this lock is shared with every other block in the
        // process that synchronizes on "".
        synchronized ("") {
            if (mInstance == null) {
                mInstance = new WhiteBoradManager();
            }
            return mInstance;
        }
    }

    /**
     * After this, getInstance builds a new, empty manager, while references already held, such as
     * WhiteBoradConfig's mManager, still point to this object.
     */
    public void resetInstance() {
        if (mContext != null) {
            mContext = null;
        }
        if (mInstance != null) {
            mInstance = null;
        }
        if (callBack != null) {
            callBack = null;
        }
    }

    /**
     * Empties the document state and cancels ProLoadingDoc. The callback, context, serial, peer
     * id, server address and blank board are kept.
     */
    public void clear() {
        docMap.clear();
        mediaMap.clear();
        docList.clear();
        mediaList.clear();
        currentFileDoc = null;
        currentMediaDoc = null;
        isContain = false;
        defaultFileDoc = null;
        DefaultBaseurl = null;
        ProLoadingDoc.getInstance().cancel();
    }

    public void setWBCallBack(IWBStateCallBack callBack) {
        this.callBack = callBack;
        // ProLoadingDoc gets the same callback, so both report to one listener.
        ProLoadingDoc.getInstance().setWBCallBack(callBack);
    }

    public void fullScreenToLc(boolean isFullscreen) {
        if (callBack != null) {
            callBack.onWhiteBoradZoom(isFullscreen);
        }
    }

    /**
     * 修改多媒体方法
     * 删除
     * 添加
     *
     * @param doc          执行的文档对象
     * @param isDel        是否是删除操作
     */
    public void onRoomFileChange(ShareDoc doc, boolean isDel, boolean isRefreshLc) {

        // A delete only acts when the id is in docMap; an unknown id just triggers the refresh.
        // Deleting the current document selects a neighbour and switches to it; once class has
        // begun, a role-0 user also sends ShowPage to the other peers.
        if (isDel) {
            if (docMap.containsKey(doc.getFileid())) {
                if ((currentFileDoc != null && doc.getFileid() == currentFileDoc.getFileid())) {
                    // Also removes the deleted document from docMap.
                    callGetNextDoc(doc);
                    WhiteBoradConfig.getsInstance().localChangeDoc(currentFileDoc);
                    if (WBSession.isClassBegin && YSRoomInterface.getInstance().getMySelf().role == 0) {
                        //主动发送showPage
                        JSONObject object = Packager.pageSendData(currentFileDoc);
                        YSRoomInterface.getInstance().pubMsg("ShowPage",
                                "DocumentFilePage_ShowPage",
                                Msg_ToID_Type.__allExceptSender.name(),
                                object.toString(),
                                true, null, null);
                    }

                } else {
                    docMap.remove(doc.getFileid());
                }
            }
        } else {
            // Adding a document whose id already exists replaces that entry, and may also reset
            // the default document or the blank board.
            addDocList(doc);
        }
        refreshFileList();

    }

    /**
     * 删除了当前显示文档的话，需要获取下一个文档显示
     */
    private void callGetNextDoc(ShareDoc doc) {
        // Uses the list from the last getDocList call. With [blank, A, B], deleting B (index 2)
        // selects A, and deleting A selects the blank board at index 0. A not-found result of -1
        // also falls back to the blank board. The list entry is used directly, not cloned.
        synchronized (currentFileDoc) {
            int i = getIndexByDocid(doc.getFileid(), docList);
            int size = docList.size();
            if (i > 0 && i < size && currentFileDoc.getFileid() == doc.getFileid()) {
                currentFileDoc = docList.get(i - 1);
            } else {
                currentFileDoc = mBlankShareDoc;
            }
        }
        docMap.remove(doc.getFileid());

    }

    /**
     * Linear scan. When the loop runs off the end, i equals the size and -1 is returned; an empty
     * list gives -1 at once.
     */
    private int getIndexByDocid(long fileid, List<ShareDoc> docList) {
        int i = 0;
        for (; i < docList.size(); i++) {
            ShareDoc doc = docList.get(i);
            if (doc.getFileid() == fileid) {
                break;
            }
        }
        return (i == docList.size()) ? -1 : i;
    }


    /**
     * Local state and peers only change after the server reports success. A failure leaves
     * everything as it was.
     */
    public void delRoomFile(final String serial, final long fileid, final boolean isMedia) {
        // Joins the protocol string from WhiteRoomInfo, the server host, ":", the port and the
        // delroomfile path.
        String fileServier = WhiteRoomInfo.getInstance().getProtocol() + "" + fileServierUrl
                + ":" + fileServierPort + "/ClientAPI/delroomfile";

        RequestParams params = new RequestParams();
        params.put("serial", "" + serial);
        params.put("fileid", "" + fileid);
        HttpHelp.getInstance().post(fileServier, params, new ResponseCallBack() {

            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    // A minimal document with only id and media flag is enough for pageSendData
                    // and for onRoomFileChange's lookup by id.
                    ShareDoc doc = new ShareDoc();
                    doc.setFileid(fileid);
                    doc.setMedia(isMedia);
                    JSONObject pageSendData = Packager.pageSendData(doc);
                    pageSendData.put("isDel", true);
                    // Peers other than the sender are told first, then local state is updated. If
                    // put throws, neither happens.
                    YSRoomInterface.getInstance().pubMsg("DocumentChange",
                            "DocumentChange",
                            Msg_ToID_Type.__allExceptSender.name(),
                            pageSendData.toString(),
                            false, null, null);
                    onRoomFileChange(doc, true, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {

            }
        });


    }

    /**
     * Only builds and starts the upload; nothing is added to docMap here.
     */
    public void uploadRoomFile(String serial, String filePath, int flag) {
        String fileServier = WhiteRoomInfo.getInstance().getProtocol() + "" + fileServierUrl
                + ":" + fileServierPort + "/ClientAPI/uploaddocument";
        UploadFile uploadFile = new UploadFile();
        uploadFile.UploadOperation(fileServier);
        uploadFile.packageFile(filePath, "" + serial, YSRoomInterface.getInstance().getMySelf().peerId, YSRoomInterface.getInstance().getMySelf().nickName, flag);
        uploadFile.start();
    }

    /**
     * 切换文档
     */
    public void localChangeDoc(ShareDoc pDoc) {
        // The current document is set in every case. Before class begins, only the local
        // JavaScript view is switched; after that, this method sends nothing.
        setCurrentFileDoc(pDoc);
        if (!WBSession.isClassBegin) { //未上课，切换自己看的位置
            JSONObject object = new JSONObject();
            // The default document is given DefaultBaseurl before its page data is built; only
            // pageSendData is passed to the JavaScript side.
            if (Long.valueOf(getInstance().getDefaultFileDoc().getFileid()).equals(pDoc.getFileid())) {
                pDoc.setBaseurl(getInstance().DefaultBaseurl);
            }
            JSONObject pageSendData = Packager.pageSendData(pDoc);
            try {
                object.put("data", pageSendData.toString());
                object.put("name", "ShowPage");
                object.put("id", "DocumentFilePage_ShowPage");
                CallJSInterface.getInstance().pubMsgOfJS(pageSendData.toString(), "ShowPage"); //上课前本地切换文件
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 刷新文件列表
     */
    public void refreshFileList() {
        if (callBack != null) {
            callBack.onRoomDocChange();
        }
    }

    /**
     * 还原文件列表状态
     */
    public void resumeFileList() {
        // Resets every document in the last list snapshot to its first page and step, and sets the
        // blank board to one page. The entries are the docMap objects themselves, so the map
        // changes too. currentFileDoc is replaced by the list entry only when it is the blank
        // board.
        for (int i = 0; i < docList.size(); i++) {
            ShareDoc doc = docList.get(i);
            doc.setCurrentPage(1);
            doc.setPptstep(0);
            doc.setSteptotal(0);
            doc.setPptslide(1);
            if (doc.getFileid() == 0) {
                doc.setPagenum(1);
            }
            if (currentFileDoc != null && currentFileDoc.getFileid() == doc.getFileid() && doc.getFileid() == 0) {
                this.currentFileDoc = doc;
            }
        }
    }

    /**
     * 处理上传图片
     */
    public void onUploadPhotos(JSONObject pageDataJson) {
        // A missing key makes the getters throw JSONException, and the method returns before
        // publishing or adding anything.
        ShareDoc doc = null;
        JSONObject jsonObject = null;
        try {
            doc = new ShareDoc();
            doc.setSwfpath(pageDataJson.getString("swfpath"));
            doc.setPagenum(pageDataJson.getInt("pagenum"));
            doc.setFileid(pageDataJson.getLong("fileid"));
            doc.setDownloadpath(pageDataJson.getString("downloadpath"));
            doc.setSize(pageDataJson.getLong("size"));
            doc.setStatus(pageDataJson.getInt("status"));
            doc.setFilename(pageDataJson.getString("filename"));
            doc.setFileprop(pageDataJson.getInt("fileprop"));
            doc.setDynamicPPT(false);
            doc.setGeneralFile(true);
            doc.setH5Docment(false);
            // Takes the text after the last dot, so "photo.png" gives "png". A name without a dot
            // gives the whole name, since lastIndexOf returns -1; only a trailing dot, as in "a.",
            // gives an empty string and falls back to "jpg".
            String extension = pageDataJson.getString("filename").substring(pageDataJson.getString("filename").lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(extension)){
                doc.setFiletype("" + extension);
            }else {
                doc.setFiletype("jpg");
            }
            jsonObject = Packager.pageSendData(doc);
            jsonObject.put("isDel", false);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Other peers learn of the new document first, then it is added locally. Once class has
        // begun, ShowPage with the same payload goes to everyone, the sender included, so the
        // upload becomes the shown page.
        YSRoomInterface.getInstance().pubMsg("DocumentChange",
                "DocumentChange",
                Msg_ToID_Type.__allExceptSender.name(),
                jsonObject.toString(),
                false, null, null);
        onRoomFileChange(doc, false, true);
        if (WBSession.isClassBegin) {
            YSRoomInterface.getInstance().pubMsg("ShowPage",
                    "DocumentFilePage_ShowPage",
                    Msg_ToID_Type.__all.name(),
                    jsonObject.toString(),
                    true, null, null);
        }

    }

    public void sendDocumentInfor(String payload) {
        if (callBack != null) {
            // The payload is passed to the callback unchanged, and dropped when no callback is
            // registered.
            callBack.documentInfor(payload);
        }
    }

    public void setContainClassBegin(boolean flag) {
        this.isContain = flag;
    }

    public boolean getContainClassBegin() {
        return isContain;
    }

}
