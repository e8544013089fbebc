/*
 * Hosts a whiteboard child fragment and an optional video child fragment on one page, and sizes
 * the whiteboard canvas to the document's aspect ratio. init wires up the whiteboard, registers
 * this object for whiteboard state callbacks and records the root view's size after layout.
 * documentInfor then reads the document's scale mode from JSON and, when it changes, fits a canvas
 * inside that recorded size and passes it to the whiteboard. playVideo and stopVideo add and
 * remove the video fragment in the video container, and setListener supplies the outer listeners
 * that zoom and fullscreen events are forwarded to.
 */
package com.daldatia.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.daldatia.R;
import com.belbezo.fragment.BaseFragment_YS;
import com.belbezo.fragment.WBFragment;
import com.belbezo.interfaces.IWBStateCallBack;
import com.belbezo.manage.WhiteBoradConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DocPageFragment extends BaseFragment_YS implements IWBStateCallBack {
    /**
     * Receives the whiteboard zoom factors forwarded from init; it may stay null, and then those
     * values are dropped.
     */
    private onReturnScale onReturnScale;
    private VideoFragment mVideoFragment;
    private WBFragment mWebFragment;
    /**
     * Last scale mode applied: 0 fits 4:3, 1 fits 16:9 and 2 uses frontIrregular. Starting at 1
     * means a first document with mode 1 and the same ratio causes no resize.
     */
    int frontScale = 1;
    /**
     * Width-to-height ratio used by mode 2, and compared with each incoming value to detect a
     * change; its start value is about 16/9.
     */
    double frontIrregular = 1.777777777777777;
    private FrameLayout video_container;
    private VideoFragment.OnVideoListener mListener;
    /**
     * Root view size, captured after the first layout; it is 0 before then and after onDestroy, so
     * a canvas computed in that window comes out 0 by 0.
     */
    private int height;
    private int width;

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_doc_page;
    }

    @Override
    public void init(View rootView) {
        video_container = rootView.findViewById(R.id.video_container);
        mWebFragment = (WBFragment) getChildFragmentManager().findFragmentById(R.id.id_xweb);
        // Forwards the whiteboard's zoom factor to the outer listener set through setListener.
        mWebFragment.setTouchIntercept(true, new WBFragment.onReturnScale() {
            @Override
            public void onScale(float scale) {
                if (onReturnScale != null) {
                    onReturnScale.setScale(scale);
                }
            }
        });
        // Registers this fragment so the whiteboard manager calls documentInfor and the other
        // callback methods below.
        WhiteBoradConfig.getsInstance().registerDelegate(this, mWebFragment);
        // The view's width and height are only known after layout, so they are read in a posted
        // task rather than here.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                width = DocPageFragment.this.rootView.getWidth();
                height = DocPageFragment.this.rootView.getHeight();
            }
        });
    }

    @Override
    public void onRoomDocChange() {

    }

    /**
     * Reuses the video fragment already held. The stream and listener are reapplied on every call,
     * but the transaction is committed only when the fragment is not yet added, so a call made
     * while a video is showing just switches the stream.
     */
    public void playVideo(String fileId, Map<String, Object> mp4Map) {
        if (mVideoFragment == null) {
            mVideoFragment = VideoFragment.getInstance();
        }
        mVideoFragment.setLiveType(1);
        mVideoFragment.setStream(fileId, mp4Map);
        mVideoFragment.setListener(new VideoFragment.OnVideoListener() {
            @Override
            public void switchFullscreen(boolean full) {
                if (mListener != null) {
                    mListener.switchFullscreen(full);
                }
            }
        });
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!mVideoFragment.isAdded()) {
            video_container.setVisibility(View.VISIBLE);
            transaction.replace(R.id.video_container, mVideoFragment);
            // Allowing state loss lets the commit go through even after the activity has saved its
            // state, instead of throwing.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 上课页面显示的mp4不需要加载loading
     */
    public void hideMp4Loading() {
        if (mVideoFragment != null) {
            mVideoFragment.hideLaoding();
        }
    }

    /**
     * Hides the container, stops playback, removes the child fragment and drops the reference, so
     * the next playVideo starts with a new instance from getInstance.
     */
    public void stopVideo() {
        if (video_container != null) {
            video_container.setVisibility(View.GONE);
        }
        if (mVideoFragment != null) {
            mVideoFragment.stopVideo();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(mVideoFragment);
            transaction.commitAllowingStateLoss();
            mVideoFragment = null;
        }
    }


    @Override
    public void onWhiteBoradZoom(boolean change) {
    }

    @Override
    public void documentInfor(String stateJson) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(stateJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null && jsonObject.has("scale")) {
                        int scale = jsonObject.optInt("scale");
                        double irregular = jsonObject.optDouble("irregular");
                        if (frontScale != scale || frontIrregular != irregular) {
                            frontScale = scale;
                            frontIrregular = irregular;
                            setWhiteBoardCanvasSize();
                        }
                        WhiteBoradConfig.getsInstance().loadPDF();
                    }
                }
            }
        });
    }

    /**
     * Fits the largest canvas of the chosen ratio inside the recorded view size. For mode 1 in
     * 1000x600, 16*600/9=1066 is wider than 1000, so the canvas is 1000 wide and 9*1000/16=562
     * high. Mode 0 in 1200x600 gives 800x600, and any other mode keeps the full view size.
     */
    private void setWhiteBoardCanvasSize() {
        int defaultWidth = width;
        int defaultHeight = height;
        switch (frontScale) {
            case 0:
                defaultWidth = 4 * height / 3;
                if (defaultWidth > width) {
                    defaultWidth = width;
                    defaultHeight = 3 * defaultWidth / 4;
                } else {
                    defaultHeight = height;
                }
                break;
            case 1:
                defaultWidth = 16 * height / 9;
                if (defaultWidth > width) {
                    defaultWidth = width;
                    defaultHeight = 9 * defaultWidth / 16;
                } else {
                    defaultHeight = height;
                }
                break;
            case 2:
                // Example for mode 2 with ratio 2.0 in 1000x600: 2.0*600=1200 exceeds 1000, so the
                // width stays 1000 and the height becomes 1000/2=500.
                if (frontIrregular * defaultHeight <= defaultWidth) {
                    defaultWidth = (int) (defaultHeight * frontIrregular);
                } else {
                    defaultHeight = (int) (defaultWidth / frontIrregular);
                }
                break;
            default:
                break;
        }

        if (null != mWebFragment) {
            mWebFragment.transmitFaceShareSize(defaultWidth, defaultHeight);
        }
    }

    @Override
    public void onDownloadProgress(int current, int complete) {
    }

    @Override
    public void hideDownload(boolean isDownload) {
    }

    /**
     * Either listener may be null; the forwarders in init and playVideo check before calling.
     */
    public void setListener(VideoFragment.OnVideoListener mListener, onReturnScale onReturnScale) {
        this.mListener = mListener;
        this.onReturnScale = onReturnScale;
    }

    public void pauseMedia(boolean pause) {
        if (mVideoFragment != null) {
            mVideoFragment.pauseMedia(pause);
        }
    }
    public interface onReturnScale {
        void setScale(float scale);

    }

    /**
     * Returns the size and scale state to its starting values, so the next documentInfor is
     * compared against the defaults.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        width = 0;
        height = 0;
        frontScale = 1;
        frontIrregular = 1.777777777777777;
    }
}
