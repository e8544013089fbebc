/*
 * Stacks two PaintPad layers of the same size inside a RelativeLayout and presents them as one
 * view, with both layers bound to the SharePadMgr singleton. The end layer is added first and the
 * front layer last, so the front layer draws on top and gets first chance at touch events. Pen,
 * font, shape and text-input settings reach only the front layer. Eraser width, the action-up
 * listener, event clearing and zoom-scale reads reach only the end layer, while size, zoom, tool
 * type and hiding go to both. Scroll offsets from touch moves on the front layer are mirrored into
 * the end layer and then passed to an optional toMove listener.
 */
package com.belbezo.common;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbezo.entity.ToolsFormType;
import com.belbezo.entity.ToolsPenType;
import com.belbezo.entity.ToolsType;
import com.belbezo.interfaces.EditTextInputControl;
import com.belbezo.interfaces.PaintPadActionUp;
import com.belbezo.manage.SharePadMgr;

/**
 * Paint Pad view
 */
public class PaintPadView extends RelativeLayout {

    /**
     * Top layer, created with draw-show on; it reports touch moves that drive the end layer's
     * offset, and release() sets it to null.
     */
    private PaintPad mFrontPaint;
    /**
     * Bottom layer, created with draw-show off and kept aligned with the front layer through
     * SyncOffset.
     */
    private PaintPad mEndPaint;

    public PaintPadView(@NonNull Context context) {
        this(context, null);
    }

    public PaintPadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintPadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mFrontPaint = new PaintPad(context);
        mEndPaint = new PaintPad(context);

        mFrontPaint.setPadMgr(SharePadMgr.getInstance());
        mFrontPaint.setDrawShow(true);
        mFrontPaint.setContext(context);
        // Both layers cast the context to Activity for their input popups, so this view must be
        // built with an Activity context; any other Context throws ClassCastException here.
        mFrontPaint.initInputPop((Activity) context);
        mFrontPaint.setSoundEffectsEnabled(false);
        mFrontPaint.setClickable(true);

        // Each move reported by the front layer first syncs the end layer's offset and only then
        // notifies the external listener, so a listener always sees the layers already aligned.
        this.mFrontPaint.setPaintPadMoveInterface(new PaintPad.PaintPadMoveInterface() {
            @Override
            public void onTouchMove(float darwOffsetX, float paintOffsetY) {
                // Guards against release(), which clears the field while this callback can still
                // fire.
                if (mEndPaint != null) {
                    mEndPaint.SyncOffset(darwOffsetX, paintOffsetY);
                }
                if (mtoMove != null) {
                    mtoMove.onTouchMove(darwOffsetX, paintOffsetY);
                }
            }
        });

        mEndPaint.setPadMgr(SharePadMgr.getInstance());
        mEndPaint.setContext(context);
        mEndPaint.initInputPop((Activity) context);
        mEndPaint.setDrawShow(false);
        mEndPaint.setSoundEffectsEnabled(false);
        mEndPaint.setClickable(true);
        // The order of addView sets the stacking: the end layer, added first, sits underneath and
        // the front layer draws above it. Swapping these two lines would put the end layer on top.
        this.addView(this.mEndPaint, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(this.mFrontPaint, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Receives the offset pair forwarded from each touch move on the front layer.
     */
    public interface toMove {
        void onTouchMove(float x, float y);
    }

    /**
     * Public, and also set through SetPaintToMove; null means no listener, which the move callback
     * tolerates.
     */
    public toMove mtoMove;

    /**
     * The action-up listener is wired only to the end layer.
     */
    public void setmPaintPadActionUp(PaintPadActionUp mPaintPadActionUp) {
        if (mEndPaint == null) {
            return;
        }
        mEndPaint.setmPaintPadActionUp(mPaintPadActionUp);
    }

    /**
     * The text-input control is wired only to the front layer, the one drawn on top.
     */
    public void setmEditTextInputControl(EditTextInputControl mEditTextInputControl) {
        if (mFrontPaint == null) {
            return;
        }
        mFrontPaint.setmEditTextInputControl(mEditTextInputControl);
    }

    /**
     * Both layers get the same size so that offsets synced from front to end refer to the same
     * area.
     */
    public void setDrawSize(int width, int height) {
        if (null == mFrontPaint || null == mEndPaint) {
            return;
        }
        mFrontPaint.setDrawSize(width, height);
        mEndPaint.setDrawSize(width, height);
    }

    /**
     * Zooms both layers with their own default step; their results are discarded.
     */
    public void LargeOrSmallView() {
        if (null == mFrontPaint || null == mEndPaint) {
            return;
        }
        mFrontPaint.LargeOrSmallView();
        mEndPaint.LargeOrSmallView();
    }

    /**
     * Returns the front layer's result, or 0 once release() has cleared the layer.
     */
    public float FrontLargeOrSmallView(float scale) {
        if (null == mFrontPaint) {
            return 0;
        }
        return mFrontPaint.LargeOrSmallView(scale);
    }

    /**
     * Takes its own scale argument, so the end layer can be zoomed independently of the front;
     * returns 0 after release().
     */
    public float EndLargeOrSmallView(float scale) {
        if (null == mEndPaint) {
            return 0;
        }
        return mEndPaint.LargeOrSmallView(scale);
    }

    /**
     * Boolean overload: the direction flag is passed through and the front layer picks the step;
     * returns 0 after release().
     */
    public float FrontLargeOrSmallView(boolean enlarge) {
        if (null == mFrontPaint) {
            return 0;
        }
        return mFrontPaint.LargeOrSmallView(enlarge);
    }

    public float EndLargeOrSmallView(boolean enlarge) {
        if (null == mEndPaint) {
            return 0;
        }

        return mEndPaint.LargeOrSmallView(enlarge);
    }

    /**
     * Applied to both layers, unlike the pen, font and shape settings below, which reach only the
     * front layer.
     */
    public void setToolsType(ToolsType mToolsType) {
        if (null == mFrontPaint || null == mEndPaint) {
            return;
        }

        mFrontPaint.setToolsType(mToolsType);
        mEndPaint.setToolsType(mToolsType);
    }

    public void setHideDraw(boolean isHide) {
        if (null == mFrontPaint || null == mEndPaint) {
            return;
        }
        mFrontPaint.setHideDraw(isHide);
        mEndPaint.setHideDraw(isHide);
    }

    /**
     * Only the end layer's events are cleared.
     */
    public void clearEvent() {
        if (mEndPaint == null) {
            return;
        }
        mEndPaint.clearEvent();
    }

    /**
     * Eraser width goes only to the end layer, while pen settings go to the front.
     */
    public void setmToolsEraserWidth(int mToolsEraserWidth) {
        if (mEndPaint == null) {
            return;
        }
        mEndPaint.setmToolsEraserWidth(mToolsEraserWidth);
    }

    public void setmToolsPenColor(int mToolsPenColor) {
        if (mFrontPaint == null) {
            return;
        }
        mFrontPaint.setmToolsPenColor(mToolsPenColor);
    }

    public void setmToolsPenType(ToolsPenType mToolsPenType) {
        if (mFrontPaint == null) {
            return;
        }
        mFrontPaint.setmToolsPenType(mToolsPenType);
    }

    /**
     * The zoom scale is read from the end layer only; returns 0 after release().
     */
    public float getdbZoomScale() {
        if (mEndPaint == null) {
            return 0;
        }
        return mEndPaint.getdbZoomScale();
    }

    /**
     * Only the front layer changes visibility; INVISIBLE keeps its layout space, and the end layer
     * stays shown underneath.
     */
    public void setVisibilityTop(boolean isShow) {
        if (mFrontPaint == null) {
            return;
        }
        if (isShow) {
            mFrontPaint.setVisibility(View.VISIBLE);
        } else {
            mFrontPaint.setVisibility(View.INVISIBLE);
        }
    }

    public void setmToolsPenProgress(int progress) {
        if (mFrontPaint == null) {
            return;
        }
        mFrontPaint.setmToolsPenProgress(progress);
    }

    /**
     * Returns the front layer's pen width ratio, or 0 after release().
     */
    public float penWidthRatio() {
        if (mFrontPaint == null) {
            return 0;
        }
        return mFrontPaint.penWidthRatio();
    }

    /**
     * The font and shape setters from here on all reach only the front layer.
     */
    public void setmToolsFontColor(int mToolsFontColor) {
        if (mFrontPaint == null) {
            return;
        }
        mFrontPaint.setmToolsFontColor(mToolsFontColor);
    }

    public void setmToolsFontSize(int mToolsFontSize) {
        if (mFrontPaint == null) {
            return;
        }
        mFrontPaint.setmToolsFontSize(mToolsFontSize);
    }

    public void setmToolsFormColor(int mToolsFormColor) {
        if (mFrontPaint == null) {
            return;
        }
        mFrontPaint.setmToolsFormColor(mToolsFormColor);
    }

    public void setmToolsFormType(ToolsFormType mToolsFormType) {
        if (mFrontPaint == null) {
            return;
        }
        mFrontPaint.setmToolsFormType(mToolsFormType);
    }

    public void setmToolsFormWidth(int mToolsFormWidth) {
        if (mFrontPaint == null) {
            return;
        }
        mFrontPaint.setmToolsFormWidth(mToolsFormWidth);
    }

    /**
     * Only drops the references, and the two child views stay attached to this layout. Afterwards
     * each delegating method returns early or yields 0, and the move callback stops syncing the
     * end layer.
     */
    public void release() {
        if (mFrontPaint != null) {
            mFrontPaint = null;
        }
        if (mEndPaint != null) {
            mEndPaint = null;
        }
    }

    /**
     * Replaces any previous listener; passing null turns forwarding off.
     */
    public void SetPaintToMove(toMove paintToMove) {
        this.mtoMove = paintToMove;
    }
}
