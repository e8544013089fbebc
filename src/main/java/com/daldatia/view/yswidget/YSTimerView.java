/*
 * Shows a three-part hour, minute and second clock and runs two one-second tickers on a Handler
 * bound to the thread that built the view. The elapsed-class ticker advances the shared
 * RoomOperation.serviceTime each second and derives localTime from the class start time. It
 * displays that time only while RoomSession reports that class has begun. The countdown ticker
 * decrements a remaining-seconds field, displays it and notifies the listener once nothing is
 * left. stopTimer resets the digits to zero, and release drops both tickers and the handler, after
 * which neither start method posts anything.
 */
package com.daldatia.view.yswidget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;

/**
 * 名    称：计时与倒计时
 */
public class YSTimerView extends LinearLayout {

    private TextView mTvHour,mTvMin,mTvSecond,mView1,mView2;
    private Context mContext;
    private Handler mHandler = new Handler();
    private Runnable mTimerRunnable,mCountTimerRunnable;
    /**
     * Seconds still left in the countdown; each tick decrements this value before showing it.
     */
    private int mCountTimerTotalTime = 0;//堂中计时倒计时总时长
    private OnYSTimerViewListener mListener;

    public YSTimerView(Context context) {
        this(context,null);
    }

    public YSTimerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public YSTimerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // init must run first, because initData writes into the text views that init looks up.
        init();
        initData();
    }

    /**
     * 初始化
     */
    private void initData(){
        mTvHour.setText(mContext.getString(R.string.ys_clock_zero));
        mTvMin.setText(mContext.getString(R.string.ys_clock_zero));
        mTvSecond.setText(mContext.getString(R.string.ys_clock_zero));
    }

    private void init(){
        LayoutInflater.from(mContext).inflate(R.layout.ys_timer_room, this, true);
        mTvHour = this.findViewById(R.id.ys_timer_hour);
        mTvMin = this.findViewById(R.id.ys_timer_min);
        mTvSecond = this.findViewById(R.id.ys_timer_second);
        mView1 = this.findViewById(R.id.ys_timer_view1);
        mView2 = this.findViewById(R.id.ys_timer_view2);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(HORIZONTAL);
    }

    /**
     * 设置签到样式：堂中计时的大小和颜色
     */
    public void setSignStyle(){
        // Scales the whole view threefold around its pivot and gives all five text views one
        // colour. The two extra views also get partial transparency and horizontal padding.
        setScaleX(3.0f);
        setScaleY(3.0f);
        int color = mContext.getResources().getColor(R.color.ys_sign_clock);
        mTvHour.setTextColor(color);
        mTvMin.setTextColor(color);
        mTvSecond.setTextColor(color);
        mView1.setTextColor(color);
        mView2.setTextColor(color);
        mView1.setAlpha(0.53f);
        mView2.setAlpha(0.53f);
        int padding = (int)mContext.getResources().getDimension(R.dimen.dp_6);
        mView1.setPadding(padding,0,padding,0);
        mView2.setPadding(padding,0,padding,0);
    }

    /**
     * 开始计时
     */
    public void starTimer(){
        // The runnable is made once and reused, so removeCallbacks can find any earlier posting of
        // it; a second call therefore restarts the ticker instead of running two.
        if (null == mTimerRunnable) {
            mTimerRunnable = new TimerRunnable();
        }
        if (null != mHandler) {
            mHandler.removeCallbacks(mTimerRunnable);
            mHandler.post(mTimerRunnable);
        }
    }

    /**
     * 关闭计时
     */
    public void stopTimer(){
        if (null != mHandler && null != mTimerRunnable) {
            mHandler.removeCallbacks(mTimerRunnable);
        }
        // Stopping also puts zeros back in all three fields, while serviceTime and localTime keep
        // their current values.
        initData();
    }

    /**
     * 开始倒计时
     */
    public void starCountTimer(int totalTime){
        mCountTimerTotalTime = totalTime;
        if (null == mCountTimerRunnable) {
            mCountTimerRunnable = new CountTimerRunnable();
        }
        // The first tick runs at once. With totalTime 60, it shows 00:00:59 immediately, reaches
        // 00:00:00 at 59s, and calls onTimerFinish on the tick at 60s. As in starTimer, a running
        // countdown is replaced rather than doubled, and after release nothing is posted.
        if (null != mHandler) {
            mHandler.removeCallbacks(mCountTimerRunnable);
            mHandler.post(mCountTimerRunnable);
        }
    }

    /**
     * 堂中计时
     */
    private class TimerRunnable implements Runnable{
        @Override
        public void run() {
            // Each tick adds one second to the shared server time and recomputes elapsed class
            // time from it, even before class begins; only the display waits for isClassBegin.
            RoomOperation.serviceTime++;
            RoomOperation.localTime = RoomOperation.serviceTime - RoomOperation.classStartTime;
            if (RoomSession.isClassBegin) {
                showTime();
            }
            //延时1秒后自动执行
            mHandler.postDelayed(this, 1000);
        }
    }

    /**
     * 倒计时
     */
    private class CountTimerRunnable implements Runnable{
        @Override
        public void run() {
            // Checked before decrementing, so the finish callback fires one tick after 0 is shown.
            // A start value of 0 or less finishes on the first tick. Nothing is posted again after
            // finishing.
            if (mCountTimerTotalTime <= 0) {
                if (mListener != null) {
                    mListener.onTimerFinish();
                }
                return;
            }
            mCountTimerTotalTime--;
            showCountTimer(mCountTimerTotalTime);
            mHandler.postDelayed(this, 1000);
        }
    }

    /**
     * 更新计时
     */
    private void showTime(){
        long time = RoomOperation.localTime;

        // Splits the seconds by subtraction: 3725 gives 62 whole minutes and 1 hour, then 3725 -
        // 3720 = 5 seconds and 62 - 60 = 2 minutes, shown as 01:02:05.
        long minuteTime = time / 60;
        long hourTime = minuteTime / 60;
        long secondTime = time - minuteTime * 60;
        long minute = minuteTime - 60 * hourTime;

        // Each part is padded to two digits: 0 becomes "00", 1 to 9 get a leading zero, and 10 or
        // more is shown as is, so hours past 99 take three digits.
        String hour = "";
        String min = "";
        String second = "";
        //时
        if (hourTime == 0) {
            hour = "00";
        } else {
            if (hourTime >= 10) {
                hour = hourTime + "";
            } else {
                hour = "0" + hourTime;
            }
        }
        //分
        if (minute == 0) {
            min = "00";
        } else {
            if (minute >=10) {
                min = minute + "";
            } else {
                min = "0" + minute;
            }
        }

        //秒
        if (secondTime == 0) {
            second = "00";
        } else {
            if (secondTime >= 10) {
                second = "" + secondTime;
            } else {
                second = "0" + secondTime;
            }
        }

        mTvHour.setText(hour);
        mTvMin.setText(min);
        mTvSecond.setText(second);
    }

    /**
     * 更新倒计时
     */
    private void showCountTimer(int totalTime){
        // The same split done with remainders: 3661 seconds gives 61 minutes, 1 hour, 1 second and
        // 1 minute, shown as 01:01:01. Padding follows the rules in showTime.
        int minuteTime = totalTime / 60;
        int hourTime = minuteTime / 60;
        int secondTime = totalTime % 60;
        int minute = minuteTime % 60;

        String hour = "";
        String min = "";
        String second = "";
        //时
        if (hourTime == 0) {
            hour = "00";
        } else {
            if (hourTime >= 10) {
                hour = "" + hourTime;
            } else {
                hour = "0" + hourTime;
            }
        }
        //分
        if (minute == 0) {
            min = "00";
        } else {
            if (minute >=10) {
                min = "" + minute;
            } else {
                min = "0" + minute;
            }
        }

        //秒
        if (secondTime == 0) {
            second = "00";
        } else {
            if (secondTime >= 10) {
                second = "" + secondTime;
            } else {
                second = "0" + secondTime;
            }
        }

        mTvHour.setText(hour);
        mTvMin.setText(min);
        mTvSecond.setText(second);
    }

    public void release(){
        // Both runnables are removed and then the handler is cleared, so the null checks in the
        // start methods skip posting; a released view cannot be restarted.
        if (null != mHandler) {
            mHandler.removeCallbacks(mTimerRunnable);
            mHandler.removeCallbacks(mCountTimerRunnable);
            mHandler = null;
        }
    }

    public void setListener(OnYSTimerViewListener listener){
        this.mListener = listener;
    }

    /**
     * Receives onTimerFinish once, when a countdown has run out, on the handler's thread.
     */
    public interface OnYSTimerViewListener{
        void onTimerFinish();
    }
}
