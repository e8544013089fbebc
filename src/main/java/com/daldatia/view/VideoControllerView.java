/*
 * Overlay for a live video. It shows a top row (mHomeTopRetuenOrNum) with the room ID, a
 * full-screen check box, a barrage toggle, a mic request button and an MP3 GIF. A five-second
 * timer hides the top row and full-screen box. Each ACTION_DOWN on the view slides them in or out
 * by mAnimTransValus, and showing them restarts the timer. Button taps update local flags and
 * report close, full-screen changes and mic requests through OnVideoControllerListener. The
 * barrage button appears only in full screen, and full-screen changes reset showDanmu, which
 * decides what the next barrage tap does.
 */
package com.daldatia.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.daldatia.R;
import com.daldatia.manage.RoomInfo;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.LuckDrawPopupWindow;
import com.daldatia.popupwindow.TimerPopupWindow;
import com.daldatia.utils.Tools;
import com.daldatia.view.barrage.Barrage;
import com.daldatia.view.barrage.BarrageView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @des 直播时间长 隐藏控制器view
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener {

    private LinearLayout mHomeTopRetuenOrNum;
    private TextView mTvNumber, mOpenMic;
    private CheckBox mCbRetuen, mQuanping;
    private ImageView mBarrage, mIvMp3;
    private BarrageView mBarrageView;
    private CountDownTimer mDownTimer;
    private OnVideoControllerListener mOnVideoControllerListener;
    /**
     * Slide distance in pixels for every translationY animation here, read from the dp_35
     * dimension; the top row and full-screen box hide at minus this value, the barrage button at
     * plus this value.
     */
    private float mAnimTransValus;
    private Context mContext;
    // 是否开启弹幕
    private boolean showDanmu = false, isFullScreen = false, isOpenMic = false;
    //   是不是拦截事件
    private boolean intercept = true;

    /**
     * Text for the next barrage item; addDanmu reads it and release sets it back to null.
     */
    private String mCurrentMessage = null;

    /**
     * Both shorter constructors chain here; initView must run first because initData and
     * initListener use the child views it finds.
     */
    public VideoControllerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initData();
        initListener();
    }

    public VideoControllerView(@NonNull Context context) {
        this(context, null);
    }

    public VideoControllerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // Inflating with attachToRoot true makes the layout this view's own children, so the
        // findViewById calls below search it.
        LayoutInflater.from(mContext).inflate(R.layout.ys_live_video_controller_view, this, true);
        mHomeTopRetuenOrNum = findViewById(R.id.ll_home_top_retuen_num);
        mCbRetuen = findViewById(R.id.iv_home_return);
        mOpenMic = findViewById(R.id.tv_open_mic);
        mTvNumber = findViewById(R.id.tv_home_room_number);
        mQuanping = findViewById(R.id.iv_quanping);
        mBarrage = findViewById(R.id.iv_barrage);
        mIvMp3 = findViewById(R.id.ys_iv_home_mp3);
        mBarrageView = findViewById(R.id.barrageView);
        setBackgroundColor(Color.TRANSPARENT);
        // A parent that adds this view with its own params, as XML inflation does, replaces these
        // full-width, wrap-content params.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initData() {
        // The serial is read once, e.g. "ID: 1234"; a later change in RoomInfo is not shown.
        mTvNumber.setText(String.format("ID: %s", RoomInfo.getInstance().getSerial()));
        mAnimTransValus = getResources().getDimension(R.dimen.dp_35);
        startTime();
    }

    private void initListener() {
        mCbRetuen.setOnClickListener(this);
        mQuanping.setOnClickListener(this);
        mBarrage.setOnClickListener(this);
        mOpenMic.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled, so each touch toggles the controls once however long it
        // lasts.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // INVISIBLE matches neither branch, so such a touch changes nothing; hiding leaves
                // the countdown as it is, showing restarts it from five seconds.
                if (mHomeTopRetuenOrNum.getVisibility() == View.VISIBLE) {
                    showController(false);
                } else if (mHomeTopRetuenOrNum.getVisibility() == View.GONE) {
                    showController(true);
                    setDownTimer(true);
                }
                break;
        }

        // True consumes the whole gesture; after a false ACTION_DOWN Android sends the rest of
        // that gesture elsewhere, not to this view.
        return intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The barrage and its button are reset before the listener hears close.
        if (id == R.id.iv_home_return) { // 关闭
            fullScreen(false);
            if (mOnVideoControllerListener != null) {
                mOnVideoControllerListener.close();
            }
        } else if (id == R.id.iv_quanping) { // 全屏
            // Full screen cannot be toggled while the TimerPopupWindow or LuckDrawPopupWindow
            // popup shows or while RoomSession.isPublishMp4 is set.
            if (TimerPopupWindow.getInstance().isShowTimerPopup() || LuckDrawPopupWindow.getInstance().isShwoLuckPopup()|| RoomSession.isPublishMp4) {
                return;
            }
            isFullScreen = !isFullScreen;
            fullScreen(isFullScreen);
            if (mOnVideoControllerListener != null) {
                mOnVideoControllerListener.fullScreen(isFullScreen);
            }
        } else if (id == R.id.iv_barrage) { // 操作弹幕
            // Uses the value before the flip: false hides the barrage and sets showDanmu true, so
            // the following tap shows it again.
            openDanmu(showDanmu);
            showDanmu = !showDanmu;
        } else if (id == R.id.tv_open_mic) {
            // 开启举手
            if (!isOpenMic) {
                // Only acts when no request is pending, so taps while waiting do not call askMic
                // again.
                micWait();
            }
        }
    }

    /**
     * Restores the idle look, makes the button visible and clears the pending flag, so the next
     * tap asks again.
     */
    public void micSpeech() {
        // 显示举手按钮
        if (mOpenMic == null) {
            return;
        }
        isOpenMic = false;
        if (mOpenMic.getVisibility() == GONE) {
            mOpenMic.setVisibility(VISIBLE);
        }
        mOpenMic.setBackgroundResource(R.mipmap.ys_speech_mic);
        mOpenMic.setText(mContext.getResources().getString(R.string.ys_speed_mic));
    }

    /**
     * Marks a request as pending and reports askMic; micSpeech or micHide clear the mark.
     */
    private void micWait() {
        // 开启举手
        if (mOpenMic == null) {
            return;
        }
        isOpenMic = true;
        if (mOpenMic.getVisibility() == GONE) {
            mOpenMic.setVisibility(VISIBLE);
        }
        mOpenMic.setBackgroundResource(R.mipmap.ys_wait_mic);
        mOpenMic.setText(mContext.getResources().getString(R.string.ys_wait_mic));
        if (mOnVideoControllerListener != null) {
            mOnVideoControllerListener.askMic();
        }
    }

    /**
     * Hides the button and clears the pending flag; micSpeech shows it again.
     */
    public void micHide() {
        if (mOpenMic == null) {
            return;
        }
        isOpenMic = false;
        mOpenMic.setVisibility(GONE);
    }

    /**
     * The timer is created and started only once; later calls do nothing while it exists. Ticks
     * every 1000 ms do nothing; after 5000 ms onFinish hides the controls.
     */
    public void startTime() {
        if (mDownTimer == null) {
            mDownTimer = new CountDownTimer(1000 * 5, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    showController(false);
                }
            }.start();
        }
    }

    /**
     * 弹幕按钮出来与隐藏
     */
    public void showIvDanmu(boolean isShow) {
        // Outside full screen the button is hidden at once, with no animation.
        if (!isFullScreen) {
            mBarrage.setVisibility(View.GONE);
            return;
        }
        if (!isShow) { // 在Y轴上 从0移到mAnimTransValus
            ObjectAnimator animator = ObjectAnimator.ofFloat(mBarrage, "translationY", 0, mAnimTransValus);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // GONE is set only after the slide down ends, so the button stays visible
                    // while it moves.
                    mBarrage.setVisibility(View.GONE);
                }
            });
            animator.start();
        } else { // 出现 在Y轴上 从mAnimTransValus移到0
            ObjectAnimator animator = ObjectAnimator.ofFloat(mBarrage, "translationY", mAnimTransValus, 0);
            animator.start();
            mBarrage.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示弹幕
     */
    public void openDanmu(boolean isOpen) {
        // The icon and the barrage view are switched together so the icon matches whether barrage
        // items can be seen.
        if (isOpen) {
            mBarrage.setImageResource(R.mipmap.ys_open_danmu);
            mBarrageView.setVisibility(View.VISIBLE);
        } else {
            mBarrage.setImageResource(R.mipmap.ys_close_danmu);
            mBarrageView.setVisibility(View.GONE);
        }
    }

    /**
     * 全屏
     */
    public void fullScreen(boolean isChecked) {
        // Entering full screen opens the barrage and leaving it closes it: either way the next tap
        // on its button, in full screen, closes it.
        showDanmu = false;
        if (!isChecked) {
            // When isFullScreen is already false, as after the toggle in onClick, showIvDanmu
            // hides the button without animating.
            showIvDanmu(false);
            openDanmu(false);
        } else {
            // The button appears only if isFullScreen is already true; onClick and setFullScreen
            // set it before calling here.
            showIvDanmu(true);
            openDanmu(true);
        }
    }

    public void showController(boolean isShow) {
        // Outside full screen even a show call hides the barrage button.
        if (isFullScreen && isShow) {
            showIvDanmu(true);
        } else {
            showIvDanmu(false);
        }
        if (isShow) {
            showControllerAnim();
        } else {
            hideControllerAnim();
        }
    }

    /**
     * 控制器的显示动画
     */
    private void showControllerAnim() {
        // Both views start mAnimTransValus above their place and become VISIBLE when the animation
        // starts, since hiding left them GONE.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mHomeTopRetuenOrNum, "translationY", -mAnimTransValus, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mHomeTopRetuenOrNum.setVisibility(VISIBLE);
                mHomeTopRetuenOrNum.clearAnimation();
            }
        });

        ObjectAnimator fullScreenAnimator = ObjectAnimator.ofFloat(mQuanping, "translationY", -mAnimTransValus, 0);
        fullScreenAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mQuanping.setVisibility(VISIBLE);
                mQuanping.clearAnimation();
            }
        });

        animator.start();
        fullScreenAnimator.start();
    }

    private void hideControllerAnim() {
        // GONE is set only when the slide ends, so onTouchEvent still sees VISIBLE while the hide
        // runs.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mHomeTopRetuenOrNum, "translationY", 0, -mAnimTransValus);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mHomeTopRetuenOrNum.setVisibility(GONE);
            }
        });
        animator.start();
        ObjectAnimator fullScreenAnimator = ObjectAnimator.ofFloat(mQuanping, "translationY", 0, -mAnimTransValus);
        fullScreenAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mQuanping.setVisibility(GONE);
            }
        });
        fullScreenAnimator.start();
    }

    /**
     * 显示mp3的动画
     */
    public void showMp3(boolean isShow) {
        // Each show call starts a new Glide load; hiding only changes visibility and keeps the
        // loaded drawable.
        if (isShow) {
            mIvMp3.setVisibility(VISIBLE);
            Glide.with(mContext).asGif().load(R.drawable.ys_mp3).into(mIvMp3);
        } else {
            mIvMp3.setVisibility(GONE);
        }
    }

    public void pauseMp3(boolean isPause) {
        // A null drawable or a still image fails instanceof, so the call returns.
        if (!(mIvMp3.getDrawable() instanceof GifDrawable)) return;
        GifDrawable drawable = ((GifDrawable) mIvMp3.getDrawable());
        if (isPause) {
            // Nothing happens until showMp3(true) has loaded the GIF (Glide loads it later).
            drawable.stop();
        } else {
            drawable.start();
        }
    }

    public void setDuration(int duration) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        String fTime = formatter.format(new Date((long) duration));
    }

    public void setDownTimer(boolean isReStart) {
        // The constructor calls startTime, so the timer is normally set. Cancel then start
        // restarts the full five seconds, while false stops it so onFinish does not hide the
        // controls.
        if (mDownTimer != null) {
            // 取消
            mDownTimer.cancel();
            if (isReStart) {
                mDownTimer.start();
            }
        }
    }

    /**
     * 添加弹幕
     */
    public void addDanmu() {
        // 如果弹幕是出现的状态
        if (mBarrageView.getVisibility() == View.VISIBLE) {
            // The message last stored with setmCurrentMessage goes through Tools.getFaceMixed;
            // while the barrage is hidden it is dropped, not queued.
            mBarrageView.addBarrage(new Barrage(Tools.getFaceMixed(
                    mContext, mCurrentMessage)));
        }
    }

    public String getmCurrentMessage() {
        return mCurrentMessage;
    }

    public void setmCurrentMessage(String mCurrentMessage) {
        this.mCurrentMessage = mCurrentMessage;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Sets the flag, the full-screen box, the barrage button and the barrage.
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        // setChecked does not run the click listener, so the listener's fullScreen is not called
        // from here.
        mQuanping.setChecked(fullScreen);
        fullScreen(fullScreen);
    }

    /**
     * Callbacks for the close box, full-screen changes and mic requests; while no listener is set
     * these events go nowhere.
     */
    public interface OnVideoControllerListener {
        /**
         * 关闭
         */
        void close();

        /**
         * 全屏切换
         */
        void fullScreen(boolean isFullScreen);

        /**
         * 举手
         */
        void askMic();
    }

    public void setOnVideoControllerListener(OnVideoControllerListener listener) {
        mOnVideoControllerListener = listener;
    }

    /**
     * Drops the stored message and destroys the barrage view; call it when the controller is no
     * longer used.
     */
    public void release() {
        mCurrentMessage = null;
        mBarrageView.destroy();
    }

    /**
     * Sets what onTouchEvent returns.
     */
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}
