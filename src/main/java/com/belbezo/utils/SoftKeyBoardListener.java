/*
 * Watches every global layout of an activity's decor view and compares the height of the window's
 * visible frame with the last height it accepted. A drop larger than the threshold is reported as
 * the keyboard opening, with the drop as its height. A rise of the same size is reported as it
 * closing.
 */
package com.belbezo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the change of the window's visible height.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    /** A drop of the visible height smaller than this is not a keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View rootView;
    private final OnSoftKeyBoardChangeListener listener;
    private int visibleHeight;

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        this.rootView = activity.getWindow().getDecorView();
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayout();
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // The new instance is not returned. Its listener, registered on the view tree observer,
        // keeps it reachable.
        new SoftKeyBoardListener(activity, listener);
    }

    private void onLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int height = r.height();
        // The first layout only records the baseline height and sends no event.
        if (visibleHeight == 0) {
            visibleHeight = height;
        } else if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
            listener.keyBoardShow(visibleHeight - height);
            visibleHeight = height;
        } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
            listener.keyBoardHide(height - visibleHeight);
            visibleHeight = height;
        }
    }
}
