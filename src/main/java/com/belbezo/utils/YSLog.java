package com.belbezo.utils;

import android.util.Log;

/**
 * The whiteboard library's logging switch: its log lines are written only while it is on.
 */
public class YSLog {

    private static boolean isLog = false;

    public static void enableLog(boolean enable) {
        isLog = enable;
        Log.i("YSLog", "log " + (enable ? "on" : "off"));
    }
}
