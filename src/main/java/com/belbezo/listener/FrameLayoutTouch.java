package com.belbezo.listener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that can take every touch from its children, so that the gestures bound to it
 * (GestureViewBinder) zoom and move the board instead.
 */
public class FrameLayoutTouch extends FrameLayout {

    private boolean touchIntercept;

    public FrameLayoutTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchIntercept(boolean touchIntercept) {
        this.touchIntercept = touchIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchIntercept || super.onInterceptTouchEvent(ev);
    }
}
