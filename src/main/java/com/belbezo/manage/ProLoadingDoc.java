/*
 * startDownload either reuses a cache folder marked complete by ".done" or downloads the zip
 * through HttpHelp and unzips it on a new thread, and finish then points the manager at that
 * folder. The volatile waiting flag is shared by the main thread and the unzip thread. Each step
 * checks it, so once cancel or postYSsdk clears it, later download, unzip and finish steps stop.
 * postYSsdk clears the flag before announcing, so each startDownload announces the file list at
 * most once.
 */
package com.belbezo.manage;

import android.content.Context;
import android.text.TextUtils;

import com.belbezo.bean.ShareDoc;
import com.belbezo.fragment.WhiteRoomInfo;
import com.belbezo.http.DownLoadFileCallBack;
import com.belbezo.http.HttpHelp;
import com.belbezo.interfaces.IWBStateCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Preloads the room's default courseware: downloads its zip (preloadingzip, from the document
 * server), unzips it into the app's cache and makes that folder the document's base url
 * (WhiteBoradManager.DefaultBaseurl). Then, or when the user skips the wait, or on a failure, the
 * file list is announced (WBSession.addFileList) once.
 */
public class ProLoadingDoc {

    private static volatile ProLoadingDoc mInstance;
    public ShareDoc defaultFileDoc;
    private IWBStateCallBack callBack;
    /** A preload is under way and the file list not yet announced. */
    private volatile boolean waiting;

    public static ProLoadingDoc getInstance() {
        if (mInstance == null) {
            synchronized (ProLoadingDoc.class) {
                if (mInstance == null) {
                    mInstance = new ProLoadingDoc();
                }
            }
        }
        return mInstance;
    }

    /**
     * Cancelling first makes a running download or unzip see waiting false, so it stops before
     * touching the manager.
     */
    public void resetInstance() {
        cancel();
        mInstance = null;
    }

    public void setWBCallBack(IWBStateCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Does nothing when the default document has no preload zip or the room does not preload
     * courseware: WBSession has announced the file list already.
     */
    public void startDownload(Context context) {
        final ShareDoc doc = WhiteBoradManager.getInstance().getDefaultFileDoc();
        if (doc == null || TextUtils.isEmpty(doc.getPreloadingzip()) || !RoomControler.isChairmanConfigure()) {
            return;
        }
        // Set before the cache check, because finish does nothing unless waiting is true.
        waiting = true;
        final File dir = new File(context.getCacheDir(), "courseware/" + doc.getFileid());
        // ".done" is written only after an unzip that ran to the end without being cancelled, so a
        // folder with it is complete and no download is needed.
        if (new File(dir, ".done").exists()) {
            finish(doc, dir);
            return;
        }
        if (callBack != null) {
            callBack.hideDownload(true);
        }
        final File zip = new File(context.getCacheDir(), "courseware/" + doc.getFileid() + ".zip");
        zip.getParentFile().mkdirs();
        String url = WhiteRoomInfo.getInstance().getProtocol() + WhiteRoomInfo.getInstance().getDocServerAddr()
                + ":" + WhiteRoomInfo.getInstance().getPort() + doc.getPreloadingzip();
        HttpHelp.getInstance().downLoadFile(url, zip, new DownLoadFileCallBack() {
            @Override
            public void onSuccess(int statusCode, final File file) {
                // The user may have skipped the wait during the download; in that case the zip is
                // not unzipped.
                if (!waiting) {
                    return;
                }
                // Unzipping runs on its own thread because download callbacks arrive on the main
                // thread. finish, postYSsdk and the unzip progress then run on this thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            unzip(file, dir);
                            finish(doc, dir);
                        } catch (IOException e) {
                            e.printStackTrace();
                            postYSsdk();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(int statusCode, File file, Throwable throwable) {
                postYSsdk();
            }

            @Override
            public void onProgress(long totalBytes, long currentBytes) {
                // The total can be unknown (zero or less), and this guard avoids dividing by it.
                // For example, 250 of 1000 bytes reports 25 with state 1.
                if (waiting && callBack != null && totalBytes > 0) {
                    callBack.onDownloadProgress((int) (currentBytes * 100 / totalBytes), 1);
                }
            }
        });
    }

    private void unzip(File zip, File dir) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            int count = zipFile.size(), done = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // The flag is checked before each entry, so cancelling stops the unzip between files.
            while (entries.hasMoreElements() && waiting) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                }
                // Directories count as entries too, so with 12 entries the third one reports 3 *
                // 100 / 12 = 25 with state 2.
                done++;
                if (callBack != null) {
                    callBack.onDownloadProgress(done * 100 / count, 2);
                }
            }
        } finally {
            zipFile.close();
        }
        // No marker is written after a cancelled unzip, so the next start downloads and unzips
        // again.
        if (waiting) {
            new File(dir, ".done").createNewFile();
        }
    }

    private void finish(ShareDoc doc, File dir) {
        // If the list was already announced (skip, failure or cancel), the base url and documents
        // are left as they are.
        if (!waiting) {
            return;
        }
        // The trailing slash lets document paths be appended to the folder directly.
        WhiteBoradManager.getInstance().DefaultBaseurl = "file://" + dir.getAbsolutePath() + "/";
        defaultFileDoc = doc.clone();
        WhiteBoradManager.getInstance().setDefaultFileDoc(doc);
        // The current document is replaced only when it is the default one.
        if (WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid() == doc.getFileid()) {
            WhiteBoradManager.getInstance().setCurrentFileDoc(doc);
        }
        postYSsdk();
    }

    /**
     * Stops waiting for the preload and announces the file list, the documents then coming from
     * the network. Later calls do nothing.
     */
    public void postYSsdk() {
        if (waiting) {
            waiting = false;
            if (callBack != null) {
                callBack.hideDownload(false);
            }
            WBSession.getInstance().addFileList();
        }
    }

    /** Drops a preload under way without announcing anything. */
    public void cancel() {
        // Unlike postYSsdk, this neither hides the progress nor announces the file list.
        waiting = false;
        defaultFileDoc = null;
    }
}
