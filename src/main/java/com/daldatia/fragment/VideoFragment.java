/*
 * Plays a shared media stream for one peer and surrounds it with a progress controller, fullscreen
 * buttons, a close button, a loading indicator and a drawing layer sized to the video. setStream
 * must run before onStart, which starts playback and sets the audio volume. mLiveType picks the
 * control style. Type 1 slides the fullscreen buttons in and out; otherwise a teacher taps to
 * bring up the controller bar, and a five-second timer hides the controls again after each show.
 * Remote VideoWhiteboard messages reveal or clear the drawing layer. In type 1, pauseMedia freezes
 * the last frame in an image view.
 */
package com.daldatia.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.yswidget.YSMp3Controller;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.common.VideoPaintView;
import com.belbezo.fragment.BaseFragment_YS;
import com.belbezo.manage.RoomControler;
import com.yswebrtc.EglBase;
import com.yswebrtc.EglRenderer;
import com.yswebrtc.RendererCommon;
import com.yswebrtc.SurfaceViewRenderer;

import java.util.Map;

import org.json.JSONObject;

public class VideoFragment extends BaseFragment_YS implements View.OnClickListener {

    /**
     * Single shared instance, cleared in onDestroyView so a later getInstance returns a new
     * fragment.
     */
    private static VideoFragment mInstance;
    private RelativeLayout mRootView;
    private ImageView mIvSuf;
    private ImageView mIvFullscreen;
    private ImageView mIvExitFullscreen;
    private YSMp3Controller mVideoControl;
    private String shareMediaPeerId;
    private Map<String, Object> shareMediaAttrs;
    private SurfaceViewRenderer suf_mp4;
    /**
     * One-shot five-second timer; setDownTimer restarts it after each show, and onFinish hides the
     * controls for the current live type.
     */
    private CountDownTimer mDownTimer;
    private boolean mVideoFullScreen = false;
    private RelativeLayout re_laoding;
    private ImageView closeImageView;
    private VideoPaintView videoPaint;
    /**
     * Slide distance for the fullscreen buttons, dp_35 converted to pixels in init; at density 2
     * that is 70 px.
     */
    private float mAnimTransValus;
    /**
     * A value of 1 selects the fullscreen-button mode; any other value uses the controller bar.
     */
    private int mLiveType;
    /**
     * Volume applied to the shared peer each time onStart plays the stream.
     */
    private double vol = 0.5;
    private EglBase mEglBase;


    public static VideoFragment getInstance() {
        synchronized ("") {
            if (mInstance == null) {
                mInstance = new VideoFragment();
            }
            return mInstance;
        }
    }

    public void setLiveType(int liveType) {
        this.mLiveType = liveType;
    }

    /**
     * Only stores the peer and attributes; playback begins in onStart, so a stream set after
     * onStart waits for the next start.
     */
    public void setStream(String shareMediaPeerId, Map<String, Object> shareMediaAttrs) {
        this.shareMediaPeerId = shareMediaPeerId;
        this.shareMediaAttrs = shareMediaAttrs;

    }

    /**
     * 开始计时
     */
    public void startTime() {
        // The timer is built once per view, so later onStart calls do not rebuild it;
        // onDestroyView nulls it so a new view gets its own.
        if (mDownTimer == null) {
            mDownTimer = new CountDownTimer(5 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (mLiveType == 1) {
                        showControllerAnimator(false);
                    } else {
                        videoControlAnimator(false);
                    }
                }
            }.start();
        }
    }

    private void videoControlAnimator(boolean isShow) {
        ObjectAnimator objectAnimator;
        if (isShow) {
            objectAnimator = ObjectAnimator.ofFloat(mVideoControl, "translationY", 0);
            // Each show restarts the countdown so the bar stays up five more seconds.
            setDownTimer();
        } else {
            // Moves the bar down by its height plus 15 px, out of view; a 120 px bar ends at
            // translationY 135.
            objectAnimator = ObjectAnimator.ofFloat(mVideoControl, "translationY", mVideoControl
                    .getHeight() + 15);
        }
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    public void setDownTimer() {
        if (mDownTimer != null) {
            // Cancel then start rewinds the full five seconds; before startTime has built the
            // timer this does nothing.
            mDownTimer.cancel();
            mDownTimer.start();
        }
    }

    /**
     * 初始化View
     *
     * @param view
     */
    @Override
    public void init(View view) {
        mRootView = view.findViewById(R.id.rel_video_play);
        mIvFullscreen = view.findViewById(R.id.video_fullscreen);
        mIvExitFullscreen = view.findViewById(R.id.video_exit_fullscreen);
        mIvSuf = view.findViewById(R.id.suf_img);
        mVideoControl = view.findViewById(R.id.ys_video_control);
        closeImageView = view.findViewById(R.id.iv_close);
        suf_mp4 = view.findViewById(R.id.suf_mp4);
        mEglBase = EglBase.create();
        // The renderer must be initialised with the EGL context before playMedia can draw to it.
        suf_mp4.init(mEglBase.getEglBaseContext(), null);
        suf_mp4.setZOrderMediaOverlay(true);
        suf_mp4.setZOrderOnTop(false);
        re_laoding = view.findViewById(R.id.re_laoding);
        loadingImageView = view.findViewById(R.id.loadingImageView);
        videoPaint = view.findViewById(R.id.video_paint);
        mRootView.setOnClickListener(this);
        mIvFullscreen.setOnClickListener(this);
        mIvExitFullscreen.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        Glide.with(this).asGif().load(R.drawable.ys_mp4).into(loadingImageView);
        mAnimTransValus = getResources().getDimension(R.dimen.dp_35);
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_video_ys;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (shareMediaPeerId != null) {
            YSRoomInterface.getInstance().playMedia(shareMediaPeerId, suf_mp4, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            YSRoomInterface.getInstance().setRemoteAudioVolume(vol, shareMediaPeerId, 2);
            // Keeps the whiteboard sized to the render surface whenever the surface size changes.
            // The holder keeps one callback however often the fragment starts.
            suf_mp4.getHolder().addCallback(mSurfaceCallback);
        }
        // The hiding timer starts only where controls can be shown: fullscreen-button mode, or a
        // teacher's controller bar.
        if (mLiveType == 1 || YSRoomInterface.getInstance().getMySelf()
                .role == RoomUser.ROLE_TYPE_TEACHER) {
            startTime();
        }
    }

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Gives the drawing layer the surface's new pixel size so strokes line up with the
            // video.
            videoPaint.setPadSizeAndMode(3, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }
    };

    public void stopVideo() {
        YSRoomInterface.getInstance().unPlayMedia(shareMediaPeerId);
        if (mLiveType == 1) {
            // In type 1, leaving fullscreen on stop lets the listener restore the host layout.
            setFullScreen(false);
        }
    }

    public void hideLaoding() {
        if (re_laoding != null) {
            re_laoding.setVisibility(View.GONE);
        }
        if (loadingImageView != null) {
            loadingImageView.setVisibility(View.GONE);
        }
        if (mLiveType == 1) {
            // In type 1 the fullscreen button appears only once the loading indicator is gone.
            mIvFullscreen.setVisibility(View.VISIBLE);
        }
    }

    public void controlMedia(Map<String, Object> properties, long ts, boolean isShow) {
        // The controller and close button are made visible on first use and are never set back to
        // GONE in this class.
        if (mVideoControl != null && mVideoControl.getVisibility() == View.GONE) {
            mVideoControl.setVisibility(View.VISIBLE);
        }
        if (closeImageView != null && closeImageView.getVisibility() == View.GONE) {
            closeImageView.setVisibility(View.VISIBLE);
        }
        // When the video whiteboard is enabled, a show focuses the drawing layer only once class
        // has begun, and a hide wipes its strokes.
        if (RoomControler.isShowVideoWhiteBoard()) {
            if (isShow) {
                if (RoomSession.isClassBegin) {
                    videoPaint.requestFrontPaintParentFocus();
                }
            } else {
                videoPaint.clearPaint();
            }
        }

        // The properties, timestamp and show flag go to the controller so it can refresh its
        // state.
        mVideoControl.updateViewState(properties, ts, isShow);

    }

    @Override
    public void onDestroyView() {
        if (suf_mp4 != null) {
            // The frame listener is detached first, then the renderer is released, and after it
            // the EGL context it was built on.
            suf_mp4.removeFrameListener(mFrameListener);
            suf_mp4.release();
            suf_mp4 = null;
        }
        if (mEglBase != null) {
            mEglBase.release();
            mEglBase = null;
        }
        if (videoPaint != null) {
            videoPaint.release();
            videoPaint = null;
        }
        if (mDownTimer != null) {
            // Cancelling stops a pending onFinish from animating views that no longer exist.
            mDownTimer.cancel();
            mDownTimer = null;
        }
        mInstance = null;
        super.onDestroyView();

    }


    @Override
    public void onRemoteMsg(String cmd, String key, long ts, Object
            value, boolean inList, String fromID, String type, String ID, JSONObject associatedMsgID) {
        if (getActivity() != null) {
            // The view changes are posted with runOnUiThread so they run on the UI thread; nothing
            // runs once the fragment has no activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (key.equals("VideoWhiteboard")) {
                        if (videoPaint != null) {
                            if (suf_mp4 != null) {
                                // Dropping the surface's overlay and on-top ordering lets the
                                // drawing layer show above the video.
                                suf_mp4.setZOrderMediaOverlay(false);
                                suf_mp4.setZOrderOnTop(false);
                            }
                            videoPaint.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onRemoteDelMsg(String cmd, String key, long ts, Object
            value, boolean inList, String fromID, String type, String ID, JSONObject associatedMsgID) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (key.equals("VideoWhiteboard")) {
                        // Removing the VideoWhiteboard message wipes the strokes but leaves the
                        // layer visible.
                        videoPaint.clearPaint();
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_fullscreen) {
            setFullScreen(true);
        } else if (v.getId() == R.id.video_exit_fullscreen) {
            setFullScreen(false);
        } else if (v.getId() == R.id.rel_video_play) {
            controllerOfdisplayHiding();
        } else if (v.getId() == R.id.iv_close) {
            YSRoomInterface.getInstance().stopShareMedia();
            // Deletes the shared VideoWhiteboard message addressed to all users after stopping the
            // share. Disabling the close button then keeps the stop and delete from being sent
            // twice.
            YSRoomInterface.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", Msg_ToID_Type
                            .__all.name(),
                    null);
            closeImageView.setClickable(false);
        }
    }

    private void controllerOfdisplayHiding() {
        if (mLiveType == 1) {
            if (mVideoFullScreen) {
                // The button for the current mode toggles: if it is GONE it slides in, otherwise
                // it slides out.
                showControllerAnimator(mIvExitFullscreen.getVisibility() == View.GONE);
            } else {
                showControllerAnimator(mIvFullscreen.getVisibility() == View.GONE);
            }
        } else if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
            // A teacher's tap always brings the bar up; hiding is left to the timer.
            videoControlAnimator(true);
        }

    }

    private void showControllerAnimator(boolean isShow) {
        if (mVideoFullScreen) {
            if (isShow) {
                // The exit button enters from above, moving from -mAnimTransValus to 0, and is
                // made visible at animation start so it shows while sliding.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mIvExitFullscreen, "translationY", -mAnimTransValus, 0);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mIvExitFullscreen.setVisibility(View.VISIBLE);
                        mIvExitFullscreen.clearAnimation();
                    }
                });
                objectAnimator.start();
                setDownTimer();
            } else {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mIvExitFullscreen, "translationY", 0, -mAnimTransValus);
                objectAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The button becomes GONE only after sliding away, so the toggle in
                        // controllerOfdisplayHiding still reads it as visible until then.
                        mIvExitFullscreen.setVisibility(View.GONE);
                    }
                });
                objectAnimator.start();
            }
        } else {
            if (isShow) {
                // The enter button slides up from below, mirroring the exit button; at density 2
                // it moves from 70 px to 0.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mIvFullscreen, "translationY", mAnimTransValus, 0);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mIvFullscreen.setVisibility(View.VISIBLE);
                        mIvFullscreen.clearAnimation();
                    }
                });
                objectAnimator.start();
                setDownTimer();
            } else {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mIvFullscreen, "translationY", 0, mAnimTransValus);
                objectAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mIvFullscreen.setVisibility(View.GONE);
                    }
                });
                objectAnimator.start();
            }
        }

    }

    public void setFullScreen(boolean isFullScreen) {
        mVideoFullScreen = isFullScreen;
        if (mListener != null) {
            // The listener handles any layout change for fullscreen; this method only swaps the
            // two buttons.
            mListener.switchFullscreen(isFullScreen);
        }
        mIvExitFullscreen.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        mIvFullscreen.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
    }

    public interface OnVideoListener {
        void switchFullscreen(boolean isFullScreen);
    }

    public void setListener(OnVideoListener listener) {
        this.mListener = listener;
    }

    private OnVideoListener mListener;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The still image takes the full width and keeps its aspect ratio, so a frozen frame fits
        // the new orientation.
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mIvSuf.getLayoutParams();
        layout.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mIvSuf.setLayoutParams(layout);
        mIvSuf.setAdjustViewBounds(true);
        // Posting waits for the layout pass, so getWidth and getHeight return the new size before
        // the drawing layer is resized.
        mIvSuf.post(new Runnable() {
            @Override
            public void run() {
                int height = mIvSuf.getHeight();
                int width = mIvSuf.getWidth();
                if (videoPaint != null) {
                    videoPaint.setPadSizeAndMode(3, width, height);
                }
            }
        });


    }

    private ImageView loadingImageView;

    public void pauseMedia(boolean isPause) {
        if (suf_mp4 != null && mIvSuf != null) {
            // On resume the live surface returns and the still image is cleared; in type 1 frame
            // capture also stops.
            if (!isPause) {
                if (mLiveType == 1) {
                    suf_mp4.removeFrameListener(mFrameListener);
                }
                suf_mp4.setVisibility(View.VISIBLE);
                mIvSuf.setImageBitmap(null);
            } else {
                if (mLiveType == 1) {
                    // On pause in type 1, frames go to mFrameListener, which swaps the surface for
                    // a still image.
                    suf_mp4.addFrameListener(mFrameListener, 1);
                }
            }
        }

    }

    EglRenderer.FrameListener mFrameListener = new EglRenderer.FrameListener() {
        @Override
        public void onFrame(final Bitmap bitmap) {
            FragmentActivity activity = getActivity();
            // A detached fragment has no activity, so the frame is dropped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Showing the captured frame and hiding the surface keeps the paused picture
                    // on screen.
                    mIvSuf.setImageBitmap(bitmap);
                    suf_mp4.setVisibility(View.GONE);
                }
            });
        }
    };

}
