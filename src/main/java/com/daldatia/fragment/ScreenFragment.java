/*
 * Shows one remote screen-share stream in a full-size renderer. getInstance keeps a single
 * fragment. init creates the EGL context and sets up the renderer, so setPeerId, which stores the
 * peer and starts playback on that renderer at once, must come after init. onStart replays the
 * stored peer. onDestroyView frees the renderer and context and clears the instance, so the next
 * getInstance builds a new fragment.
 */
package com.daldatia.fragment;

import android.view.View;
import android.widget.FrameLayout;

import com.daldatia.R;
import com.quavero.room.YSRoomInterface;
import com.belbezo.fragment.BaseFragment_YS;
import com.belbezo.listener.GestureViewBinder;
import com.yswebrtc.EglBase;
import com.yswebrtc.RendererCommon;
import com.yswebrtc.SurfaceViewRenderer;

/**
 * 共享桌面
 */
public class ScreenFragment extends BaseFragment_YS {
    private static ScreenFragment mInstance;
    private FrameLayout root_layout;
    private SurfaceViewRenderer suf_mp4;
    private String peerIdScreen;
    private EglBase mEglBase;

    public ScreenFragment() {

    }

    public static ScreenFragment getInstance() {
        synchronized ("") {
            if (mInstance == null) {
                mInstance = new ScreenFragment();
            }
            return mInstance;
        }
    }

    @Override
    public void init(View view) {
        suf_mp4 = rootView.findViewById(R.id.suf_mp4);
        root_layout = rootView.findViewById(R.id.root_layout);
        mEglBase = EglBase.create();
        suf_mp4.init(mEglBase.getEglBaseContext(), null);
        suf_mp4.setZOrderMediaOverlay(true);
        // With the media-overlay and on-top flags the shared screen is drawn above the rest of the
        // window's content.
        suf_mp4.setZOrderOnTop(true);
        suf_mp4.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        // bind may return null, so the full-group setting is applied only when a binder was made.
        GestureViewBinder binder = GestureViewBinder.bind(getActivity(), root_layout, suf_mp4);
        if (binder != null)
            binder.setFullGroup(true);
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_screen_ys;
    }

    public void setPeerId(String peerId) {
        this.peerIdScreen = peerId;
        YSRoomInterface.getInstance().playScreen(peerId, suf_mp4, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    int sa = 1;

    @Override
    public void onStart() {
        super.onStart();
        if (peerIdScreen != null) {
            YSRoomInterface.getInstance().playScreen(peerIdScreen, suf_mp4, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (suf_mp4 != null) {
            suf_mp4.release();
            suf_mp4 = null;
        }
        if (mEglBase != null) {
            // The renderer is released before the EGL context it was initialised with.
            mEglBase.release();
            mEglBase = null;
        }
        super.onDestroyView();
        mInstance = null;

    }


}
