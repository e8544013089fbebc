package com.belbezo.http;

import java.io.File;

/**
 * The progress and end of an HttpHelp download, on the main thread.
 */
public interface DownLoadFileCallBack {

    void onSuccess(int statusCode, File file);

    void onFailure(int statusCode, File file, Throwable throwable);

    void onProgress(long totalBytes, long currentBytes);
}
