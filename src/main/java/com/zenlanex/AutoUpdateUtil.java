/*
 * A process-wide singleton that drives the in-app update flow. checkForUpdates posts the current
 * version to the server; a successful reply stores the download address and, on the UI thread,
 * opens an update dialog. Confirming the dialog starts downLoadApp, which streams the APK into the
 * cache directory while setCurrentValue drives a progress dialog. When the download finishes,
 * hasSameSignature checks that the package name and signing certificates match the installed app,
 * and only then does installApk hand the file to the system installer. checkForUpdates must run
 * first, because every later step uses the activity it stores.
 */
package com.zenlanex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.daldatia.common.BuildVars;
import com.daldatia.dialog.YSAutoupdateDialog;
import com.daldatia.dialog.YSDialog;
import com.daldatia.dialog.YSDownloadDialog;
import com.loopj.android.http.RequestParams;
import com.belbezo.http.DownLoadFileCallBack;
import com.belbezo.http.HttpHelp;
import com.belbezo.http.ResponseCallBack;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoUpdateUtil {

    private static AutoUpdateUtil mInstance;
    /**
     * Holds the activity from the latest checkForUpdates call. Dialogs, the cache path, package
     * lookups and the install intent all go through it, so it is null until checkForUpdates has
     * run.
     */
    private Activity mActivity;

    private YSDialog mDownloadDialog;

    /**
     * Absolute path of the downloaded APK. downLoadApp sets it, and the download success callback
     * and installApk read it back.
     */
    private String target;

    private YSDialog mUpdateDialog = null;

    /**
     * Holds the server's "updateaddr" value, which may be relative. downLoadApp may rewrite it in
     * place by adding the header prefix.
     */
    private String apkDownLoadUrl = "";

    /**
     * Creates the instance lazily under a lock, so concurrent first calls all receive the same
     * object.
     */
    public static AutoUpdateUtil getInstance() {
        synchronized ("") {
            if (mInstance == null) {
                mInstance = new AutoUpdateUtil();
            }
            return mInstance;
        }
    }

    /**
     * Drops the dialog references, the path and the static instance without dismissing any dialog,
     * so the next getInstance builds a fresh object.
     */
    public void resetInstance() {
        if (mDownloadDialog != null) {
            mDownloadDialog = null;
        }
        if (!TextUtils.isEmpty(target)) {
            target = null;
        }
        if(mUpdateDialog != null){
            mUpdateDialog = null;
        }
        mInstance = null;
    }


    public void checkForUpdates(Activity activity) {
        mActivity = activity;
        String serverUrl = BuildVars.AUTO_UPDATE_HEADER + BuildVars.getWebServer() + ":80/ClientAPI/getupdateinfo";
        RequestParams params = new RequestParams();

        try {
            // Sends type 2 and the current version. If putting a parameter throws, the exception
            // is only printed and the request is still sent.
            params.put("type", 2);
            params.put("version", BuildVars.versions);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ResponseCallBack callback = new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject data) {

                try {
                    int result = data.getInt("result");
                    // A result of 0 means the reply is usable. updateflag 0 means no update, 1
                    // selects the forced-update message and 2 the optional one. Any other nonzero
                    // value still opens the dialog, with an empty message.
                    if (result == 0) {
                        apkDownLoadUrl = data.optString("updateaddr");  // 下载地址
                        final int code = data.optInt("updateflag");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code != 0) {
                                    checkForUpdataDialog(code);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {

            }
        };

        HttpHelp.getInstance().post(serverUrl, params, callback);

    }

    /**
     * 自动更新弹框
     */
    public void checkForUpdataDialog(int code) {
        // The dialog is built once and reused, while its message and listener are replaced on
        // every call. For code 1 it also calls setdissVisibility.
        if (mUpdateDialog == null) {
            mUpdateDialog = new YSAutoupdateDialog(mActivity);
        }

        String str = "";
        if (code == 1) {

            str = mActivity.getString(R.string.find_new_version_fouce);
            ((YSAutoupdateDialog) mUpdateDialog).setdissVisibility();
        } else if (code == 2) {
            str = mActivity.getString(R.string.find_new_version);
        }

        mUpdateDialog.setMessage(str);
        mUpdateDialog.canceledOnTouchOutside(false);
        mUpdateDialog.setListener(new YSDialog.OnYSDialogListener() {
            @Override
            public void onSureClick(String str) {
                downLoadApp();
            }

        });

        // Shows the dialog only if it is not already showing, so repeated checks do not stack
        // dialogs.
        if (mUpdateDialog != null && !mUpdateDialog.isShowing()) {
            mUpdateDialog.show();
        }

    }

    public void downLoadApp() {

        // Fixed name in the app's private cache, so every download overwrites the previous file and no
        // other app can swap the package between the signature check and the installer reading it.
        target = mActivity.getCacheDir().getAbsolutePath()
                + "/YScloudHD.apk";

        // A relative address gets the header prefix, e.g. "host/app.apk" becomes
        // AUTO_UPDATE_HEADER + "host/app.apk"; a full http or https address, or none, is kept.
        if (!apkDownLoadUrl.isEmpty() && !apkDownLoadUrl.contains("http://")
                && !apkDownLoadUrl.contains("https://")) {
            apkDownLoadUrl = BuildVars.AUTO_UPDATE_HEADER + apkDownLoadUrl;
        }

        // With an empty address nothing is downloaded and no progress dialog appears.
        if (!apkDownLoadUrl.isEmpty()) {

            File targetFile = new File(target);
            // Creates the cache directory only when the file is missing. An existing file at
            // target is reused as the destination.
            if (!targetFile.exists()) {
                targetFile.getParentFile().mkdirs();
            }

            HttpHelp.getInstance().downLoadFile(apkDownLoadUrl, targetFile, new DownLoadFileCallBack() {
                @Override
                public void onSuccess(int statusCode, File file) {
                    if (mDownloadDialog != null) {
                        mDownloadDialog.dismiss();
                    }
                    File apkFile = new File(target);
                    // A package that fails the signature check is deleted silently and is never
                    // installed.
                    if (hasSameSignature(apkFile)) {
                        installApk();
                    } else {
                        apkFile.delete();
                    }

                }

                @Override
                public void onFailure(int statusCode, File file, Throwable throwable) {
                    if (mDownloadDialog != null) {
                        mDownloadDialog.dismiss();
                    }

                }

                @Override
                public void onProgress(long totalBytes, long currentBytes) {
                    setCurrentValue(currentBytes, totalBytes);
                }
            });
        }

    }

    /**
     * Returns false when the archive cannot be parsed or carries no signatures, or when the
     * installed package cannot be found. Otherwise the package names must be equal and
     * Arrays.equals must match both signature arrays element by element, in the same order and
     * count.
     */
    private boolean hasSameSignature(File apkFile) {
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            return mActivity.getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The first call creates and shows the dialog but does not pass it this progress value. Only
     * later calls update it. For example, progress 100 of 1000 first opens the dialog, and the
     * next callback, 250 of 1000, is the first value it displays.
     */
    public void setCurrentValue(long currentValue, long totalValue) {
        if (mDownloadDialog == null) {
            mDownloadDialog = new YSDownloadDialog(mActivity);
            mDownloadDialog.canceledOnTouchOutside(false);
        }
        if (mDownloadDialog.isShowing()) {
            ((YSDownloadDialog) mDownloadDialog).updateProgress(currentValue, totalValue);
        } else {
            mDownloadDialog.show();
        }
    }

    protected void installApk() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File apkFile = new File(target);
            // authority 需与 AndroidManifest.xml 中 FileProvider 的 authorities 相同
            Uri data = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apkFile);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            mActivity.startActivity(intent);

        } else {
            // The installer opens the file itself, as another app: readable to all, writable by this app only.
            new File(target).setReadable(true, false);
            intent.setDataAndType(Uri.parse("file://" + target), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }

    }
}
