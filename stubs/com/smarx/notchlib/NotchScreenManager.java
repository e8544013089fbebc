package com.smarx.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Stand-in for the notch (display cutout) library, which is not served: lets a full-screen window draw into the
 * cutout and reports the cutout's rectangles from the window insets (none on a screen without a notch).
 */
public class NotchScreenManager {
    private static final NotchScreenManager instance = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return instance;
    }

    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(attributes);
        }
    }

    /** Answers once the window is attached and its insets are known. */
    public void getNotchInfo(Activity activity, final INotchScreen.NotchScreenCallback callback) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
                WindowInsets insets = decor.getRootWindowInsets();
                DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets != null
                        ? insets.getDisplayCutout() : null;
                info.notchRects = cutout != null ? new ArrayList<>(cutout.getBoundingRects()) : new ArrayList<Rect>();
                info.hasNotch = !info.notchRects.isEmpty();
                callback.onResult(info);
            }
        });
    }
}
