package com.daldatia.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/** The status bar of a screen. */
public class StatusBarUtils {

    /** Paints the status bar in color (Android 5 and later; older ones keep theirs). */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
