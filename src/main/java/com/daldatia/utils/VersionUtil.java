/*
 * Checks whether the device runs a given Android release or any later one, by SDK level.
 */
package com.daldatia.utils;

import android.os.Build;

/** Android version checks. */
public class VersionUtil {
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
