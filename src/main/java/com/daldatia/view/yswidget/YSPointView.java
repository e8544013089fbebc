package com.daldatia.view.yswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.daldatia.R;

/**
 * Preview of the eraser size: a filled circle of the given radius in the middle of the view.
 */
public class YSPointView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRadius;

    public YSPointView(Context context) {
        this(context, null);
    }

    public YSPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(context.getResources().getColor(R.color.ys_point_color));
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadius, mPaint);
    }
}
