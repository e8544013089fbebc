package com.daldatia.utils;

import com.belbezo.http.HttpHelp;
import com.belbezo.http.ResponseCallBack;
import com.daldatia.common.BuildVars;
import com.daldatia.interfaces.TranslateCallback;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Translates a chat, notice or question text through the translation service: Chinese text into
 * English, any other text into Chinese. The result goes back to the callback with the number
 * that the caller gave. The service's address is the system property "translateserver" (the web
 * server when unset).
 */
public class Translate {

    private static final String TRANSLATE_PATH = "/translate";
    private static Translate instance;
    private TranslateCallback mCallback;

    public static synchronized Translate getInstance() {
        if (instance == null) {
            instance = new Translate();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    public void setCallback(TranslateCallback callback) {
        mCallback = callback;
    }

    public void translate(final int position, String text) {
        RequestParams params = new RequestParams();
        params.put("q", text);
        params.put("to", text.matches("(?s).*[\\u4e00-\\u9fa5].*") ? "en" : "zh");
        String server = System.getProperty("translateserver", BuildVars.AUTO_UPDATE_HEADER + BuildVars.getWebServer());
        HttpHelp.getInstance().post(server + TRANSLATE_PATH, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                if (mCallback != null && response.has("dst")) {
                    mCallback.onResult(position, response.optString("dst"));
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
            }
        });
    }
}
