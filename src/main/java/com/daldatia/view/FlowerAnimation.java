/*
 * Each call adds one view to the window's root and removes it one second later. The view is an
 * ImageView showing the anchor's drawable, placed over the anchor's position in the window.
 */
package com.daldatia.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** The sent flower: a copy of the flower button floats up from it, grows and fades out. */
public class FlowerAnimation {

    public void startAnimation(View anchor) {
        // Nothing happens unless the anchor is an ImageView, whose drawable can be copied, and the
        // root is a FrameLayout, whose margins can place the copy.
        if (!(anchor instanceof ImageView) || !(anchor.getRootView() instanceof FrameLayout)) {
            return;
        }
        final FrameLayout window = (FrameLayout) anchor.getRootView();
        final ImageView flower = new ImageView(anchor.getContext());
        flower.setImageDrawable(((ImageView) anchor).getDrawable());
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(anchor.getWidth(), anchor.getHeight());
        lp.leftMargin = at[0];
        lp.topMargin = at[1];
        window.addView(flower, lp);

        AnimatorSet set = new AnimatorSet();
        // The copy rises three anchor heights while it doubles in size and fades out, so a 40 px
        // button ends 120 px higher.
        set.playTogether(ObjectAnimator.ofFloat(flower, "translationY", 0, -3 * anchor.getHeight()),
                ObjectAnimator.ofFloat(flower, "scaleX", 1, 2), ObjectAnimator.ofFloat(flower, "scaleY", 1, 2),
                ObjectAnimator.ofFloat(flower, "alpha", 1, 0));
        set.setDuration(1000);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the copy keeps finished flowers from piling up in the root.
                window.removeView(flower);
            }
        });
        set.start();
    }
}
