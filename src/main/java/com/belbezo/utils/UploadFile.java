package com.belbezo.utils;

import com.belbezo.http.HttpHelp;
import com.belbezo.http.ResponseCallBack;
import com.belbezo.manage.WhiteBoradManager;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * Uploads a file to the web server's /ClientAPI/uploaddocument as a multipart form (filedata,
 * serial, userid, nickname, and flag: 1 a whiteboard document, 0 a chat picture). The server
 * answers the stored file (fileid, filename, swfpath, pagenum, ...); a whiteboard document is then
 * added to the room's documents.
 */
public class UploadFile {

    private String url;
    private RequestParams params;
    private int flag;
    private onUploadListener listener;

    public interface onUploadListener {
        void onUploadSuccess(JSONObject retJson);
    }

    public void UploadOperation(String url) {
        this.url = url;
    }

    public void packageFile(String filePath, String serial, String userId, String nickname, int flag) {
        this.flag = flag;
        params = new RequestParams();
        try {
            params.put("filedata", new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("serial", serial);
        params.put("userid", userId);
        params.put("nickname", nickname);
        params.put("flag", flag);
    }

    public void setOnUploadListener(onUploadListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the form; the answer comes on the main thread, after this returns.
     */
    public void start() {
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                if (response.optInt("result") != 0) {
                    return;
                }
                if (flag == 1) {
                    WhiteBoradManager.getInstance().onUploadPhotos(response);
                }
                if (listener != null) {
                    listener.onUploadSuccess(response);
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
            }
        });
    }
}
