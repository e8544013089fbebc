package com.belbezo.http;

import org.json.JSONObject;

/**
 * The answer to an HttpHelp post, on the main thread. errorResponse is the body as a JSON
 * object when it was one, else null.
 */
public interface ResponseCallBack {

    void success(int statusCode, JSONObject response);

    void failure(int statusCode, Throwable error, JSONObject errorResponse);
}
