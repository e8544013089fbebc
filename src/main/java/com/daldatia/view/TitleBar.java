/*
 * Builds its two children in code, both pinned to the bottom of a 48 dp row. onMeasure fixes the
 * bar's own height, whatever the parent asks: 48 dp, plus the status bar's height when immersive.
 * The setters pass straight to the child views.
 */
package com.daldatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** A screen's title bar: a back picture on the left and the title in the middle. */
public class TitleBar extends FrameLayout {
    private final ImageView mLeft;
    private final TextView mTitle;
    private boolean isImmersive;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels is both the side of the back picture and the height of the title row; at
        // density 2 it is 96 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        mLeft = new ImageView(context);
        mLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Bottom gravity keeps both children in the lowest 48 dp, so the extra immersive height
        // stays empty above them.
        addView(mLeft, new LayoutParams(size, size, Gravity.START | Gravity.BOTTOM));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setLeftImageResource(int resId) {
        mLeft.setImageResource(resId);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        mLeft.setOnClickListener(listener);
    }

    /** Under a transparent status bar the bar grows by the status bar's height, so that its content stays below it. */
    public void setImmersive(boolean immersive) {
        isImmersive = immersive;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is read from the platform's own dimension; if that resource is not found the
        // id is 0 and nothing is added.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = isImmersive && id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // The exact spec overrides the layout's height attribute. For example, 96 px plus a 48 px
        // status bar gives 144 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + statusBar, MeasureSpec.EXACTLY));
    }

    /** The title's size in pixels. */
    public void setTitleSize(float px) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
