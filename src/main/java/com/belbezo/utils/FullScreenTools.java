package com.belbezo.utils;

import android.content.Context;

/**
 * Screen measures that depend on the system bars.
 */
public class FullScreenTools {

    /**
     * The status bar's height in pixels, from the system dimension; 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
