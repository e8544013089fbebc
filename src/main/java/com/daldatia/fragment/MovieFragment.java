/*
 * Plays another user's shared movie file into a SurfaceViewRenderer that init sets up and
 * onDestroyView releases. The peer id is kept in a field, so playback starts either from
 * setShareFilePeerId, when the renderer already exists, or from onStart. Both paths call the room
 * SDK's playFile with aspect-fit scaling. getInstance hands out a single static fragment, which is
 * dropped when its view is destroyed.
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
 * A movie file shared by another user: the same as ScreenFragment, with the file's stream.
 */
public class MovieFragment extends BaseFragment_YS {
    /**
     * The fragment getInstance returns; onDestroyView sets it to null, so the next call builds a
     * new fragment with no peer id.
     */
    private static MovieFragment mInstance;
    private FrameLayout root_layout;
    private SurfaceViewRenderer suf_mp4;
    /**
     * Null until setShareFilePeerId runs; onStart plays only once it is set.
     */
    private String shareFilePeerId;

    /**
     * Shared instance, cleared in onDestroyView.
     */
    public static MovieFragment getInstance() {
        synchronized ("") {
            if (mInstance == null) {
                mInstance = new MovieFragment();
            }
            return mInstance;
        }
    }

    @Override
    public void init(View view) {
        suf_mp4 = rootView.findViewById(R.id.suf_mp4);
        root_layout = rootView.findViewById(R.id.root_layout);
        // The renderer needs an EGL context before playFile can draw into it; every init creates a
        // new EglBase for it.
        suf_mp4.init(EglBase.create().getEglBaseContext(), null);
        // The surface is placed above the window and its other surfaces, so the movie is not
        // hidden behind the screen's other video views.
        suf_mp4.setZOrderMediaOverlay(true);
        suf_mp4.setZOrderOnTop(true);
        suf_mp4.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        // bind can return null, hence the check before setFullGroup.
        GestureViewBinder binder = GestureViewBinder.bind(getActivity(), root_layout, suf_mp4);
        if (binder != null)
            binder.setFullGroup(true);
    }

    @Override
    public int setLayoutResourceID() {
        // Uses the screen-share layout, which must hold the suf_mp4 and root_layout ids that init
        // looks up.
        return R.layout.fragment_screen_ys;
    }

    /**
     * The screens set the peer before adding the fragment; it plays at once only when the view exists,
     * otherwise in onStart.
     */
    public void setShareFilePeerId(String peerId) {
        this.shareFilePeerId = peerId;
        if (suf_mp4 != null) {
            YSRoomInterface.getInstance().playFile(peerId, suf_mp4, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (shareFilePeerId != null) {
            // Runs on every start, so returning to the screen asks the SDK again to play the file
            // into the current renderer.
            YSRoomInterface.getInstance().playFile(shareFilePeerId, suf_mp4, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        }
    }

    @Override
    public void onDestroyView() {
        if (suf_mp4 != null) {
            // After release the field is nulled, so setShareFilePeerId skips playback until init
            // builds a renderer again.
            suf_mp4.release();
            suf_mp4 = null;
        }
        super.onDestroyView();
        mInstance = null;
    }
}
