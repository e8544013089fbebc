/*
 * Wraps one shared AsyncHttpClient and turns its answers into JSON objects or downloaded files.
 * Both post forms hand the client a handler from jsonHandler, which parses the body with toJson
 * and reports to a ResponseCallBack. downLoadFile instead posts each download callback to the main
 * thread through a Handler, reordering the progress arguments on the way.
 */
package com.belbezo.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The app's HTTP client (loopj's AsyncHttpClient). Requests run on its pool threads and every
 * callback comes on the main thread, whichever thread made the request.
 */
public class HttpHelp {

    private static volatile HttpHelp mInstance;
    private final AsyncHttpClient client = new AsyncHttpClient();

    private HttpHelp() {
        // The timeout is in milliseconds, so each request gets 15 seconds.
        client.setTimeout(15 * 1000);
    }

    /**
     * Double-checked locking: the volatile field lets other threads see the instance only once it
     * is fully built, and the lock keeps a second client from being made.
     */
    public static HttpHelp getInstance() {
        if (mInstance == null) {
            synchronized (HttpHelp.class) {
                if (mInstance == null) {
                    mInstance = new HttpHelp();
                }
            }
        }
        return mInstance;
    }

    /**
     * Form post; the answer must be a JSON object.
     */
    public void post(String url, RequestParams params, ResponseCallBack callBack) {
        client.post(url, params, jsonHandler(callBack));
    }

    /**
     * Posts the object as a JSON body.
     */
    public void post(Context context, String url, JSONObject body, ResponseCallBack callBack) {
        // The body is encoded as UTF-8, and the content type is passed to the client separately.
        StringEntity entity = new StringEntity(body.toString(), "UTF-8");
        client.post(context, url, entity, "application/json", jsonHandler(callBack));
    }

    /**
     * Writes the answer of a GET to the file.
     */
    public void downLoadFile(String url, File target, final DownLoadFileCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        // The flags are: no append, no renaming of an existing target, and callbacks on the pool
        // thread. The last one is why every callback below is posted to the main thread.
        FileAsyncHttpResponseHandler handler = new FileAsyncHttpResponseHandler(target, false, false, true) {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final File file) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(statusCode, file);
                    }
                });
            }

            @Override
            public void onFailure(final int statusCode, Header[] headers, final Throwable throwable, final File file) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(statusCode, file, throwable);
                    }
                });
            }

            @Override
            public void onProgress(final long bytesWritten, final long totalSize) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback's order is (total, current), the reverse of the handler's.
                        // For example, 300 of 1200 bytes written becomes onProgress(1200, 300).
                        callBack.onProgress(totalSize, bytesWritten);
                    }
                });
            }
        };
        client.get(url, handler);
    }

    private static AsyncHttpResponseHandler jsonHandler(final ResponseCallBack callBack) {
        // Binding the handler to the main looper makes success and failure run on the main thread
        // without reposting.
        return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                JSONObject response = toJson(body);
                // A 2xx answer whose body is not a JSON object (an array, HTML or an empty body)
                // becomes a failure with the real status code and a null errorResponse.
                if (response != null) {
                    callBack.success(statusCode, response);
                } else {
                    callBack.failure(statusCode, new JSONException("not a JSON object"), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // The error body is parsed when it is a JSON object, so the caller can read the
                // server's error fields; otherwise it is null.
                callBack.failure(statusCode, error, toJson(body));
            }
        };
    }

    /**
     * Returns null for a null body and for any body that fails to decode or parse, so callers only
     * need one null check.
     */
    private static JSONObject toJson(byte[] body) {
        try {
            return body == null ? null : new JSONObject(new String(body, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
