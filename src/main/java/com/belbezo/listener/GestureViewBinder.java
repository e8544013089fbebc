package com.belbezo.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pinch zoom (1 to 3 times, about the centre) and drag of a view inside its group, by the touches
 * the group gets. The view is kept covering the group's area: it moves at most by what the zoom
 * added on each side.
 */
public class GestureViewBinder {

    private static final float MAX_SCALE = 3f;

    private final View target;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;
    private boolean fullGroup;
    private onReturnScale returnScale;

    public interface onReturnScale {
        void onScale(float currentScale);
    }

    private GestureViewBinder(Context context, ViewGroup group, View target) {
        this.target = target;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        group.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(event);
            }
        });
    }

    /** Null when there is no group or no view. */
    public static GestureViewBinder bind(Context context, ViewGroup group, View target) {
        if (context == null || group == null || target == null) {
            return null;
        }
        return new GestureViewBinder(context, group, target);
    }

    /** The view fills the whole group (its size is the group's). */
    public void setFullGroup(boolean fullGroup) {
        this.fullGroup = fullGroup;
    }

    public void setReturnScale(onReturnScale returnScale) {
        this.returnScale = returnScale;
    }

    /** Back to the view's own size and place. */
    public void reset() {
        setScale(1f);
    }

    private boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            moveTo(target.getTranslationX() + x - lastX, target.getTranslationY() + y - lastY);
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void setScale(float newScale) {
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        target.setScaleX(scale);
        target.setScaleY(scale);
        moveTo(target.getTranslationX(), target.getTranslationY());
        if (returnScale != null) {
            returnScale.onScale(scale);
        }
    }

    private void moveTo(float tx, float ty) {
        float maxX = (scale - 1) * width() / 2, maxY = (scale - 1) * height() / 2;
        target.setTranslationX(Math.max(-maxX, Math.min(maxX, tx)));
        target.setTranslationY(Math.max(-maxY, Math.min(maxY, ty)));
    }

    private int width() {
        return fullGroup ? ((View) target.getParent()).getWidth() : target.getWidth();
    }

    private int height() {
        return fullGroup ? ((View) target.getParent()).getHeight() : target.getHeight();
    }
}
