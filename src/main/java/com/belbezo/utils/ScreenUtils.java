package com.belbezo.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen measures of the current class screen: its size, the content view's height once laid
 * out, and the notch width.
 */
public class ScreenUtils {

    private static volatile ScreenUtils mInstance;
    private Activity mActivity;
    private int contentViewHeight;
    private int heightOfLiuHaiping;

    public static ScreenUtils getInstance() {
        if (mInstance == null) {
            synchronized (ScreenUtils.class) {
                if (mInstance == null) {
                    mInstance = new ScreenUtils();
                }
            }
        }
        return mInstance;
    }

    public void resetInstance() {
        mActivity = null;
        mInstance = null;
    }

    public void setmACtivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * {width, height} in pixels; the height is the content view's once it is known.
     */
    public int[] getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, contentViewHeight > 0 ? contentViewHeight : dm.heightPixels};
    }

    public int dp2px(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mActivity.getResources().getDisplayMetrics()) + 0.5f);
    }

    public void setContentViewHeight(int height) {
        this.contentViewHeight = height;
    }

    public void setHeightOfLiuHaiping(int size) {
        this.heightOfLiuHaiping = size;
    }

    public int getNotchSize() {
        return heightOfLiuHaiping;
    }
}
