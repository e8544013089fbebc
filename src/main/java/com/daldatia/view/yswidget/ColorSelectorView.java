/*
 * Sizes itself to a grid of 30 dp cells, six across and as many rows as the colours need. It draws
 * each colour as a disc on a grey rim and turns a finger lift into a cell index. Both index fields
 * are public and are also read and set from outside the view.
 */
package com.daldatia.view.yswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belbezo.Config;

/**
 * The palette of the drawing tools' popups: the colours of Config.mColor in rows of six. A tap picks
 * a colour: mSelectIndex and defaultIndex become its index and the listener gets the colour.
 * defaultIndex is the colour ringed as chosen, -1 while none is (then the pen follows the user's
 * own colour).
 */
public class ColorSelectorView extends View {

    private static final int COLUMNS = 6;

    public int defaultIndex = -1;
    public int mSelectIndex = 0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mCell;
    private OnColorSelectedListener mListener;

    public ColorSelectorView(Context context) {
        this(context, null);
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 30 dp in pixels; at density 3 each cell is 90 px.
        mCell = 30 * getResources().getDisplayMetrics().density;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mListener = listener;
    }

    public void cleanDefaultColor() {
        defaultIndex = -1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rounds up, so 14 colours need three rows.
        int rows = (Config.mColor.length + COLUMNS - 1) / COLUMNS;
        // The parent's specs are ignored, so the grid is never shrunk or stretched to fit.
        setMeasuredDimension((int) (mCell * COLUMNS), (int) (mCell * rows));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < Config.mColor.length; i++) {
            float cx = (i % COLUMNS + 0.5f) * mCell, cy = (i / COLUMNS + 0.5f) * mCell;
            // The chosen colour gets a larger white disc underneath, which shows as a white ring
            // outside the grey rim.
            if (i == defaultIndex) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, mCell * 0.45f, mPaint);
            }
            mPaint.setColor(Color.GRAY);
            canvas.drawCircle(cx, cy, mCell * 0.36f, mPaint);
            // Each entry must be a string Color.parseColor accepts, or drawing throws.
            mPaint.setColor(Color.parseColor(Config.mColor[i]));
            canvas.drawCircle(cx, cy, mCell * 0.33f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The index is row times six plus column. For example, a lift at x 100, y 70 with 30
            // px cells is row 2, column 3, index 15.
            int index = (int) (event.getY() / mCell) * COLUMNS + (int) (event.getX() / mCell);
            // The x test rejects lifts right of the grid, whose column would spill into the next
            // row. The range test rejects the empty cells at the end of the last row.
            if (index >= 0 && index < Config.mColor.length && event.getX() < mCell * COLUMNS) {
                mSelectIndex = index;
                defaultIndex = index;
                invalidate();
                if (mListener != null) mListener.onColorSelected(Color.parseColor(Config.mColor[index]));
            }
        }
        // Every touch is consumed so that the view keeps getting the gesture up to ACTION_UP.
        return true;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
