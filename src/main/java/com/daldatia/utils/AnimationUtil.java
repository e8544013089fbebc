package com.daldatia.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.daldatia.R;

/**
 * Animations of the class screens: hiding a panel, and the trophy that flies to a video tile when a
 * gift arrives.
 */
public class AnimationUtil {

    private static AnimationUtil mInstance = null;

    public static AnimationUtil getInstance(Context context) {
        synchronized (AnimationUtil.class) {
            if (mInstance == null) {
                mInstance = new AnimationUtil();
            }
            return mInstance;
        }
    }

    /**
     * Fades the view out; it is GONE once the fade ends.
     */
    public void hideViewAniamtion(final View view, Context context) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * A trophy of the tile's size appears in the middle of root, then shrinks while it flies onto the
     * target (the tile's gift count) and is removed.
     *
     * @param width  width of a video tile
     * @param height height of a video tile
     */
    public void sendGiftAnim(final ViewGroup root, View target, int width, int height) {
        final ImageView trophy = new ImageView(root.getContext());
        trophy.setImageResource(R.mipmap.ys_gift_trophy);
        trophy.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(trophy, new ViewGroup.LayoutParams(width, height));

        int[] rootLocation = new int[2];
        int[] targetLocation = new int[2];
        root.getLocationInWindow(rootLocation);
        target.getLocationInWindow(targetLocation);
        float startX = (root.getWidth() - width) / 2f;
        float startY = (root.getHeight() - height) / 2f;
        float endX = targetLocation[0] - rootLocation[0] + (target.getWidth() - width) / 2f;
        float endY = targetLocation[1] - rootLocation[1] + (target.getHeight() - height) / 2f;
        trophy.setX(startX);
        trophy.setY(startY);

        AnimatorSet appear = new AnimatorSet();
        appear.playTogether(ObjectAnimator.ofFloat(trophy, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(trophy, "scaleY", 0f, 1f));
        appear.setDuration(500);
        AnimatorSet fly = new AnimatorSet();
        fly.playTogether(ObjectAnimator.ofFloat(trophy, "x", startX, endX),
                ObjectAnimator.ofFloat(trophy, "y", startY, endY),
                ObjectAnimator.ofFloat(trophy, "scaleX", 1f, 0.1f),
                ObjectAnimator.ofFloat(trophy, "scaleY", 1f, 0.1f));
        fly.setDuration(800);
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(appear, fly);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.removeView(trophy);
            }
        });
        all.start();
    }

    /**
     * Going full screen: the video area and the document area are put back where the layout puts them.
     */
    public void recoveryPosition(View videoArea, View docArea) {
        videoArea.setTranslationY(0);
        docArea.setTranslationY(0);
    }

    /**
     * Back from full screen: the document area slides up into place under the video area.
     */
    public void movePosition(View videoArea, View docArea) {
        ObjectAnimator.ofFloat(docArea, "translationY", videoArea.getHeight(), 0).setDuration(300).start();
    }
}
