package com.daldatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A bar that can be dragged by its buttons too. Each touch stores its raw start position as the
 * tag, "x&&y", for the subclass's onTouchEvent; once the finger moves past the touch slop the
 * gesture is taken from the child, so the rest of it reaches onTouchEvent as a drag.
 */
public class LongToucherLinearLayout extends LinearLayout {

    private final int mTouchSlop;
    private float mDownX, mDownY;

    public LongToucherLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                setTag((int) mDownX + "&&" + (int) mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                return Math.abs(event.getRawX() - mDownX) > mTouchSlop || Math.abs(event.getRawY() - mDownY) > mTouchSlop;
        }
        return false;
    }
}
