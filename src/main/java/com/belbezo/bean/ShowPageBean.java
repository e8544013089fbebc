package com.belbezo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ShowPage message's data (see Packager.pageSendData) with typed access to its filedata;
 * toString gives the JSON text back, with any changes made through the setters.
 */
public class ShowPageBean {

    private final JSONObject json;
    private final FiledataBean filedata;

    public ShowPageBean(JSONObject json) {
        this.json = json;
        JSONObject data = json.optJSONObject("filedata");
        if (data == null) {
            data = new JSONObject();
            put(json, "filedata", data);
        }
        this.filedata = new FiledataBean(data);
    }

    public FiledataBean getFiledata() {
        return filedata;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The page of the document: currpage is the page shown, pagenum the number of pages.
     */
    public static class FiledataBean {
        private final JSONObject data;

        FiledataBean(JSONObject data) {
            this.data = data;
        }

        public String getFileid() {
            return data.optString("fileid");
        }

        public int getCurrpage() {
            return data.optInt("currpage", 1);
        }

        public void setCurrpage(int currpage) {
            put(data, "currpage", currpage);
        }

        public int getPagenum() {
            return data.optInt("pagenum", 1);
        }

        public void setPagenum(int pagenum) {
            put(data, "pagenum", pagenum);
        }

        public void setPptstep(int pptstep) {
            put(data, "pptstep", pptstep);
        }

        public void setSteptotal(int steptotal) {
            put(data, "steptotal", steptotal);
        }

        public String getCospdfpath() {
            return data.optString("cospdfpath");
        }
    }
}
