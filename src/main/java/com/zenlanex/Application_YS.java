/*
 * Runs once when the app process starts. It turns on YSLog output and starts QbSdk's X5
 * environment initialization, passing a callback that logs whether the X5 core ended up serving
 * web views, and it allows QbSdk downloads on non-Wi-Fi networks. A private helper uses reflection
 * on framework internals to mark the hidden-API warning as already shown.
 */
package com.zenlanex;

import android.app.Application;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.belbezo.utils.YSLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Application_YS extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        YSLog.enableLog(true);
        // Only onViewInitFinished does anything: it logs the isX5 flag that QbSdk reports.
        // onCoreInitFinished is left empty.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5) {
                //x5內核初始化完成的回调
                Log.e("ys", " onViewInitFinished is " + isX5);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5內核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
        QbSdk.setDownloadWithoutWifi(true);
    }

    /**
     * 关闭 Android P 隐藏 API 警告弹窗
     */
    private void closeAndroidPDialog(){
        try {
            // The two try blocks are independent, so a missing class or member in the first does
            // not stop the second. Exceptions are only printed.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver. It returns
            // the process's ActivityThread, whose mHiddenApiWarningShown flag is then set to true.
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
