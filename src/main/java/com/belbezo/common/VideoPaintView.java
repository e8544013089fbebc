/*
 * Stacks two VideoPaint layers in a FrameLayout, with the end layer underneath, the front layer on
 * top, and both bound to the SharePadMgr singleton. Size and mode are sent to both layers.
 * Clearing releases the front layer's parent focus and clears the end layer.
 */
package com.belbezo.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belbezo.manage.SharePadMgr;

/**
 * Video Paint view
 */
public class VideoPaintView extends FrameLayout {

    /**
     * Top layer, created with draw-show on.
     */
    private VideoPaint mFrontPaint;
    /**
     * Bottom layer, created with draw-show off.
     */
    private VideoPaint mEndPaint;

    public VideoPaintView(@NonNull Context context) {
        this(context, null);
    }

    public VideoPaintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPaintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mFrontPaint = new VideoPaint(context);

        mFrontPaint.setPadMgr(SharePadMgr.getInstance());
        mFrontPaint.setContext(context);
        mFrontPaint.setDrawShow(true);
        mFrontPaint.setSoundEffectsEnabled(false);
        mFrontPaint.setClickable(true);

        mEndPaint = new VideoPaint(context);
        mEndPaint.setPadMgr(SharePadMgr.getInstance());
        mEndPaint.setContext(context);
        mEndPaint.setSoundEffectsEnabled(false);
        mEndPaint.setDrawShow(false);
        mEndPaint.setClickable(true);
        // Adding the end layer first puts it below the front layer.
        this.addView(mEndPaint, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mFrontPaint, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setPadSizeAndMode(int boardSizeMode, int width, int height) {
        if (mFrontPaint == null || mEndPaint == null) {
            return;
        }
        // The mode comes first in this method but last in VideoPaint.setPadSizeAndMode, so the
        // arguments are reordered here; the end layer is configured before the front.
        mEndPaint.setPadSizeAndMode(width, height, boardSizeMode);
        mFrontPaint.setPadSizeAndMode(width, height, boardSizeMode);
    }

    public void requestFrontPaintParentFocus() {
        if (mFrontPaint == null) {
            return;
        }
        // Passes true to the front layer, while clearPaint passes false.
        mFrontPaint.requestParentFocus(true);
    }

    public void clearPaint() {
        if (mFrontPaint == null || mEndPaint == null) {
            return;
        }
        // The front layer only gives up parent focus; only the end layer is cleared, through
        // clearPab.
        mFrontPaint.requestParentFocus(false);
        mEndPaint.clearPab();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Only nulls the fields; later calls return early.
        if (mFrontPaint != null) {
            mFrontPaint = null;
        }
        if (mEndPaint != null) {
            mEndPaint = null;
        }
    }
}
