/*
 * Each addBarrage call makes a text line, puts it in the next of four lanes in turn and slides it
 * across in a linear eight-second animation. When the animation ends, the line is removed and its
 * animator dropped from mRunning. mRunning holds the live animators so that destroy can cancel
 * them.
 */
package com.daldatia.view.barrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Barrage (danmu) over the video: each line slides from the right edge to the left in one of a few lanes. */
public class BarrageView extends FrameLayout {
    private static final int LANES = 4;
    private static final long DURATION = 8000;
    private final List<Animator> mRunning = new ArrayList<>();
    private int mNextLane;

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBarrage(Barrage barrage) {
        final TextView line = new TextView(getContext());
        line.setText(barrage.getContent());
        line.setTextColor(Color.WHITE);
        line.setShadowLayer(2, 1, 1, Color.BLACK);
        line.setSingleLine(true);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lane tops sit at fifths of the height, leaving the lowest fifth free; in a 500 px view
        // they are 0, 100, 200 and 300 px.
        lp.topMargin = getHeight() * mNextLane / (LANES + 1);
        mNextLane = (mNextLane + 1) % LANES;
        addView(line, lp);
        // An unspecified measure gives the text's full width before layout, so the slide ends with
        // the line just past the left edge.
        line.measure(0, 0);
        ObjectAnimator slide = ObjectAnimator.ofFloat(line, "translationX", getWidth(), -line.getMeasuredWidth());
        slide.setDuration(DURATION);
        slide.setInterpolator(new LinearInterpolator());
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRunning.remove(animation);
                removeView(line);
            }
        });
        mRunning.add(slide);
        slide.start();
    }

    /** Stops every line and clears the view. */
    public void destroy() {
        // The loop walks a copy because cancel also fires onAnimationEnd, which removes the
        // animator from mRunning.
        for (Animator animator : new ArrayList<>(mRunning)) {
            animator.cancel();
        }
        mRunning.clear();
        removeAllViews();
    }
}
