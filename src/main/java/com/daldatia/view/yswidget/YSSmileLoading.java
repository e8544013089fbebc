/*
 * Draws a self-animating loading indicator: a translucent rounded square with a blue half-circle
 * stroke inside it. A repeating 1200 ms ValueAnimator drives onAnimationUpdate. That method turns
 * the animated fraction into the arc's start angle and an eyes flag, then invalidates so that
 * onDraw repaints from those two fields. show and hide pair the view's visibility with starting
 * and stopping the animator.
 */
package com.daldatia.view.yswidget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 名    称：加载动画
 */
@SuppressLint("ViewConstructor")
public class YSSmileLoading extends View implements ValueAnimator.AnimatorUpdateListener {

    private static int YS_BG_COLOR = Color.parseColor("#33313131");
    private static int YS_SMILE_COLOR = Color.parseColor("#379AFF");
    private static final int YS_LOADING_DURATION = 1200;
    private static final int YS_LOADING_EYE_WIDTH = 5;
    private static final int YS_LOADING_LINE_WIDTH = 5;
    private static final int YS_LOADING_PADDING_WIDTH = 30;
    private static final float YS_LOADING_BG_RADIUS = 20f;

    private Paint mPaint;
    private RectF rectF = new RectF();
    /**
     * Side of the square that is drawn, taken as the smaller of the measured width and height, so
     * the figure stays square inside a non-square view.
     */
    private float mSize = 0;
    /**
     * Padding, eye radius and stroke width are converted from dp once at construction; the
     * background corner radius, by contrast, is used as raw pixels.
     */
    private float mPadding = 0;
    private float mEyeWidth = 0;
    private float mStartAngle = 0;
    private boolean isSmile = false;
    public ValueAnimator valueAnimator;

    public YSSmileLoading(Context context) {
        this(context,null);
    }

    public YSSmileLoading(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YSSmileLoading(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //初始化画笔
        initPaint();
    }

    private void initPaint(){
        mPadding = dip2px(YS_LOADING_PADDING_WIDTH);
        mEyeWidth = dip2px(YS_LOADING_EYE_WIDTH);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dip2px(YS_LOADING_LINE_WIDTH));

        rectF = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() > getMeasuredHeight()){
            mSize = getMeasuredHeight();
        }else {
            mSize = getMeasuredWidth();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rectF.set(0,0,mSize,mSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(YS_BG_COLOR);
        canvas.drawRoundRect(rectF,YS_LOADING_BG_RADIUS,YS_LOADING_BG_RADIUS,mPaint);

        // The same RectF is reset for each shape. Here the arc's bounds are inset by the padding
        // on every side, so a 200 px view with 60 px padding gives a circle 80 px across.
        rectF.set(mPadding, mPadding, mSize - mPadding, mSize - mPadding);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(YS_SMILE_COLOR);
        // Sweeps 180 degrees clockwise from mStartAngle, so a start angle of 0 or 720 draws the
        // lower half of the circle, which forms the mouth.
        canvas.drawArc(rectF, mStartAngle, 180f, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);

        if (isSmile){
            // Both eyes sit a third of the way down, each centred one and a half eye widths in
            // from its padded edge, with the eye width used as the radius.
            canvas.drawCircle(mPadding + mEyeWidth + mEyeWidth / 2, mSize / 3, mEyeWidth, mPaint);
            canvas.drawCircle(mSize - mPadding - mEyeWidth - mEyeWidth / 2, mSize / 3, mEyeWidth, mPaint);
        }
    }

    public void startAnim() {
        // The previous animator is stopped before a new one is built, so a repeated call does not
        // leave the old one updating this view.
        stopAnim();
        valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(YS_LOADING_DURATION);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.addUpdateListener(this);
        if(!valueAnimator.isRunning()){
            valueAnimator.start();
        }
    }

    public void stopAnim(){
        if(valueAnimator == null){
            return;
        }
        clearAnimation();
        valueAnimator.setRepeatCount(0);
        valueAnimator.cancel();
        valueAnimator.end();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) valueAnimator.getAnimatedValue();
        // The first half of each cycle spins the arc: fractions 0 to 0.5 map to 0 to 360 degrees,
        // so 0.25 gives 180. The second half holds the angle at 720, the same position as 0, and
        // shows the eyes, so the face smiles for 600 ms before the next spin.
        if (value < 0.5){
            isSmile = false;
            mStartAngle = 4 * 180 * value;
        }else {
            mStartAngle = 4 * 180;
            isSmile = true;
        }
        invalidate();
    }

    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, plus 0.5 gives 8.
        return (int) (dpValue * scale + 0.5f);
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnim();
    }

    public void hide() {
        setVisibility(GONE);
        stopAnim();
    }
}
