/*
 * Stacks two ScreenPaint layers in a FrameLayout and forwards calls to them, with the end layer
 * underneath, the front layer on top, and both bound to the SharePadMgr singleton. Bitmap,
 * capture, zoom and input-popup setup go to both layers, while the edit-text control and the
 * visibility toggle affect only the front layer. The input popup is not set up by the constructor
 * and is created only when initInputPop is called with an Activity and a parent view.
 */
package com.belbezo.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belbezo.bean.CaptureImg;
import com.belbezo.interfaces.EditTextInputControl;
import com.belbezo.manage.SharePadMgr;

/**
 * Screen Paint view
 */
public class ScreenPaintView extends FrameLayout {

    /**
     * Top layer, created with draw-show on; release() sets it to null.
     */
    private ScreenPaint mFrontPaint;
    /**
     * Bottom layer, created with draw-show off.
     */
    private ScreenPaint mEndPaint;

    public ScreenPaintView(@NonNull Context context) {
        this(context, null);
    }

    public ScreenPaintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenPaintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mFrontPaint = new ScreenPaint(context);

        mFrontPaint.setPadMgr(SharePadMgr.getInstance());
        mFrontPaint.setContext(context);
        mFrontPaint.setDrawShow(true);
        mFrontPaint.setSoundEffectsEnabled(false);
        mFrontPaint.setClickable(true);

        mEndPaint = new ScreenPaint(context);
        mEndPaint.setPadMgr(SharePadMgr.getInstance());
        mEndPaint.setContext(context);
        mEndPaint.setDrawShow(false);
        mEndPaint.setSoundEffectsEnabled(false);
        mEndPaint.setClickable(true);
        // The end layer, added first, sits below; the front layer, added last, draws on top and
        // gets touches first.
        this.addView(mEndPaint, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mFrontPaint, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 设置 EditTextInputControl
     *
     * @param input EditTextInputControl
     */
    public void setEditTextInputControl(EditTextInputControl input) {
        if (mFrontPaint == null) {
            return;
        }
        mFrontPaint.setEditTextInputControl(input);
    }

    /**
     * 画板显示隐藏
     *
     * @param isShow true 显示，false 隐藏
     */
    public void setVisibilityTop(boolean isShow) {
        if (mFrontPaint == null) {
            return;
        }
        if (isShow) {
            mFrontPaint.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the front layer's layout space, and the end layer
            // stays shown.
            mFrontPaint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 放大或缩小显示界面
     */
    public void LargeOrSmallView(float dbZoomScale) {
        if (mFrontPaint == null || mEndPaint == null) {
            return;
        }
        // Both layers receive the same scale value.
        mFrontPaint.LargeOrSmallView(dbZoomScale);
        mEndPaint.LargeOrSmallView(dbZoomScale);
    }

    /**
     * 初始化输入弹出窗口
     */
    public void initInputPop(Activity mContext, View parentView) {
        if (mFrontPaint == null || mEndPaint == null) {
            return;
        }
        // The same Activity and parent view are handed to both layers, so each builds its own
        // popup from them.
        mFrontPaint.initInputPop(mContext, parentView);
        mEndPaint.initInputPop(mContext, parentView);
    }

    public void setBitmap(Bitmap bitmap) {
        if (mFrontPaint == null || mEndPaint == null) {
            return;
        }
        // The same Bitmap reference is passed to both layers.
        mFrontPaint.setBitmap(bitmap);
        mEndPaint.setBitmap(bitmap);
    }

    public void setCapture(CaptureImg mCapture) {
        if (mFrontPaint == null || mEndPaint == null) {
            return;
        }
        // Both layers receive the same CaptureImg object.
        mFrontPaint.setCapture(mCapture);
        mEndPaint.setCapture(mCapture);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Only clears the fields and leaves the child views attached; after this, every other
        // method returns early.
        if (mFrontPaint != null) {
            mFrontPaint = null;
        }
        if (mEndPaint != null) {
            mEndPaint = null;
        }
    }
}
