/*
 * Draws a microphone bitmap and, while the mic is open, three vertical rounded bars to its right.
 * Each bar is taller than the one before it. The first mPrecess bars use the ys_photo_text colour
 * and the rest are white. onMeasure derives the bitmap rectangle, bar width and height from the
 * measured size, and onDraw uses those values. openMic, setMicIcon and setIndex change state and
 * call postInvalidate, which works from any thread.
 */
package com.daldatia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.daldatia.R;

/**
 * 此类用来显示音量大小。
 */
public class VolumeView extends View {

    //控件高度
    private int mHeight;
    //是否打开mic
    private boolean openMic = true;
    //画笔
    private Paint mPaint;
    //图片矩形
    private RectF mBitmapRect;
    //图片
    private Bitmap mBitmap, mMicOpenBitmap, mMicCloseBitmap;
    //当前音量所在集段
    private int mPrecess = 1;
    //线的宽度
    private int mLineWidth = 5;
    private int mMicWidth;
    private Context mContext;
    private final static int TOTAL_LINE = 3;

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }


    /**
     * 初始化
     */
    private void init() {
        //画笔
        mPaint = new Paint();
        //设置抗锯齿
        mPaint.setAntiAlias(true);
        //解决bitmap在非90°或180°旋转时的锯齿
        mPaint.setFilterBitmap(true);
        //设置paint的填充样式
        mPaint.setStyle(Paint.Style.FILL);
        //线条为圆角
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        //获取图片矩形
        mBitmapRect = new RectF();

        // Both icons are decoded once so openMic can switch between them without decoding again.
        mMicOpenBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ys_icon_video_open_mic);
        mMicCloseBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ys_icon_video_close_mic);
        mBitmap = mMicOpenBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制Mic
        canvas.drawBitmap(mBitmap, null, mBitmapRect, mPaint);

        // With the mic closed only the closed icon is drawn, with no bars.
        if (!openMic) {
            return;
        }

        //绘制波动状线
        for (int i = 1; i <= TOTAL_LINE; i++) {
            drawLine(i, canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取宽度
        int w = getMeasuredWidth();
        //获取高度
        mHeight = getMeasuredHeight();
        //计算麦克风的宽度
        mMicWidth = mHeight * 17 / 24;
        //根据麦克风的宽度以及总宽度计算线的宽度
        mLineWidth = (w - mMicWidth - 5) / (TOTAL_LINE + 2);
        //设置画笔宽度
        mPaint.setStrokeWidth(mLineWidth);
        //矩形
        mBitmapRect.set(0, 0, mMicWidth, mHeight);
    }

    /**
     * 设置麦克风是否打开
     */
    public void openMic(boolean isOpen) {
        mBitmap = isOpen ? mMicOpenBitmap : mMicCloseBitmap;
        openMic = isOpen;
        postInvalidate();
    }

    public void setMicIcon(int id) {
        // Decodes a new bitmap on each call; a later openMic switches back to the preloaded icons.
        mBitmap = BitmapFactory.decodeResource(getResources(), id);
        postInvalidate();
    }

    /**
     * 设置音量大小的级别
     */
    public void setIndex(int i) {
        // An unchanged level skips the redraw. Above 3 every bar is highlighted, and 0 or below
        // highlights none.
        if (mPrecess == i) {
            return;
        }
        mPrecess = i;
        //重新绘制
        postInvalidate();
    }


    private void drawLine(int num, Canvas canvas) {
        int color;

        if (num <= mPrecess) {
            color = mContext.getResources().getColor(R.color.ys_photo_text);
        } else {
            color = mContext.getResources().getColor(R.color.white);
        }

        mPaint.setColor(color);

        // The bottom end sits half a line width above the edge because round caps reach that far
        // past each end.
        canvas.drawLine(
                getLeft(num),//开始的点
                getTop(num),
                getLeft(num),//结束的点
                mHeight - mLineWidth / 2,
                mPaint);
    }

    private int getLeft(int num) {
        // Bars are two line widths apart, starting half a width past the mic and its 5 px gap;
        // with the example sizes the x values are 47, 79 and 111.
        return (num - 1) * (mLineWidth * 2) + mLineWidth / 2 + mMicWidth + 5;
    }

    private int getTop(int num) {
        // Each bar's top rises by about a fifth of the height per step; with height 48 and width
        // 16 the tops are 30, 20 and 11 over a bottom of 40.
        return (int) (mHeight - mHeight * (num) * 0.19999999999999998 - mLineWidth / 2);
    }
}
