/*
 * Inflates its layout into itself, keeps a handle to each overlay and drives it by visibility: a
 * setter shows a badge or placeholder with its text, and the matching hide removes it. Video comes
 * from the room interface, which plays a peer's camera or screen into the tile's renderer with the
 * current scaling type. The peer id and role feed isOnlyShowTeachersAndVideos, while the layout
 * flags are only stored here. The retract handle toggles a 300 ms slide, which resetRetractAnim
 * cancels.
 */
package com.daldatia.view.yswidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.view.VolumeView;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.manage.RoomControler;
import com.yswebrtc.EglBase;
import com.yswebrtc.RendererCommon;
import com.yswebrtc.SurfaceViewRenderer;

/**
 * One user's video tile: the SDK renderer with the name, a microphone meter, the trophy count, the
 * pen colour and an "in background" label over it, and a placeholder while there is no video.
 * The layout flags (moved, split, enlarged, free) belong to the class screens that place the tile.
 * In picture-in-picture a handle on the left slides the tile out of sight and back.
 */
public class YSVideoView extends RelativeLayout {

    /** The tile's own root, sized by the screens like the tile itself. */
    public View mVideoView;

    private SurfaceViewRenderer mSurface;
    private TextView mTvPlaceHolder, mTvJoinState, mTvName, mTvGift, mTvHome, mTvRetract;
    private View mPen, mNameBar;
    private VolumeView mVolume;
    /**
     * Stored so that playVideo and playScreen hand the room the same scaling the renderer was
     * given.
     */
    private RendererCommon.ScalingType mScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

    /**
     * Starts empty rather than null, so the equals check in isOnlyShowTeachersAndVideos works
     * before setPeerId is called.
     */
    private String mPeerId = "";
    /**
     * Stays -1 until setRole; it is only compared with the student role.
     */
    private int mRole = -1;
    /**
     * Only isRetracted is acted on here; the other flags are stored for the screens and the touch
     * handling.
     */
    private boolean isSplitScreen, isMoved, isVideoScaleToLarge, isFreeVideo, isCanMove, isRetracted;

    public YSVideoView(Context context) {
        this(context, null);
    }

    public YSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attach set to true returns the root it attached to, so mVideoView is this
        // tile itself.
        mVideoView = LayoutInflater.from(context).inflate(R.layout.ys_video_view, this, true);
        mSurface = findViewById(R.id.ys_video_surface);
        mTvPlaceHolder = findViewById(R.id.ys_video_placeholder);
        mTvJoinState = findViewById(R.id.ys_video_join_state);
        mNameBar = findViewById(R.id.ys_video_name_bar);
        mTvName = findViewById(R.id.ys_video_name);
        mVolume = findViewById(R.id.ys_video_volume);
        mTvGift = findViewById(R.id.ys_video_gift);
        mPen = findViewById(R.id.ys_video_pen);
        mTvHome = findViewById(R.id.ys_video_home);
        mTvRetract = findViewById(R.id.ys_video_retract);
        // The renderer needs an EGL context before any video is played into it, and each tile
        // creates its own.
        mSurface.init(EglBase.create().getEglBaseContext(), null);
        mSurface.setScalingType(mScalingType);
        mTvRetract.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isRetracted = !isRetracted;
                // Slides right by the tile's width less the handle's, leaving only the handle in
                // sight; a 300 px tile with a 90 px handle moves 210 px.
                float slide = isRetracted ? getWidth() - mTvRetract.getWidth() : 0;
                animate().translationX(slide).setDuration(300).start();
                mTvRetract.setText(isRetracted ? R.string.ys_video_expand : R.string.ys_video_retract);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The handle's width is the height divided by 3.2, so a 320 px tall tile gets a 100 px
        // handle.
        final int handle = (int) (h / 3.2);
        // Once the width matches, later size changes post nothing, so the tile does not keep
        // laying itself out.
        if (mTvRetract.getLayoutParams().width != handle) {
            // Posted so that the new width is applied after the layout pass that reported the
            // size.
            post(new Runnable() {
                @Override
                public void run() {
                    mTvRetract.getLayoutParams().width = handle;
                    mTvRetract.requestLayout();
                }
            });
        }
    }

    public void setPeerId(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public int getRole() {
        return mRole;
    }

    public void setName(String name) {
        mTvName.setText(name);
        // Showing the name again here undoes an earlier hideName.
        mTvName.setVisibility(VISIBLE);
    }

    public void hideName() {
        mTvName.setVisibility(GONE);
    }

    public void playVideo(String peerId) {
        // Unlike playScreen, this also makes the surface visible, undoing an earlier
        // setSurfaceViewVisibility.
        mSurface.setVisibility(VISIBLE);
        YSRoomInterface.getInstance().playVideo(peerId, mSurface, mScalingType);
    }

    public void playScreen(String peerId) {
        YSRoomInterface.getInstance().playScreen(peerId, mSurface, mScalingType);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        mScalingType = scalingType;
        // Both the renderer and later play calls use the new type.
        mSurface.setScalingType(scalingType);
    }

    public void setSurfaceViewVisibility(int visibility) {
        mSurface.setVisibility(visibility);
    }

    public void setZOrderOnTop(boolean onTop) {
        // SurfaceView applies its z order when its window is attached, so these calls belong
        // before the tile is shown.
        mSurface.setZOrderOnTop(onTop);
    }

    public void setZOrderMediaOverlay(boolean overlay) {
        mSurface.setZOrderMediaOverlay(overlay);
    }

    /** The live screen's main tile shows the picture alone, without name, meter or badges. */
    public void setVideoMode(boolean isLive) {
        // Leaving live mode brings back only the name bar; the gift and pen stay hidden until they
        // are set again.
        mNameBar.setVisibility(isLive ? GONE : VISIBLE);
        if (isLive) {
            hideGift();
            setPenVisibility(GONE);
        }
    }

    public void release() {
        mSurface.release();
    }

    public void openMic(boolean isOpen) {
        // Opening or closing the microphone always shows the meter; only hideVolume removes it.
        mVolume.setVisibility(VISIBLE);
        mVolume.openMic(isOpen);
    }

    /** Level 1 to 3 of the meter's bars. */
    public void setMicVolume(int level) {
        mVolume.setIndex(level);
    }

    public void hideVolume() {
        mVolume.setVisibility(GONE);
    }

    public void setGift(String count) {
        mTvGift.setText(count);
        mTvGift.setVisibility(VISIBLE);
    }

    public void hideGift() {
        mTvGift.setVisibility(GONE);
    }

    public TextView getTvGift() {
        return mTvGift;
    }

    /** The user's pen colour, "#RRGGBB". */
    public void setPenColor(String color) {
        // Color.parseColor throws on text it cannot parse, so the caller must pass a valid colour.
        mPen.setBackgroundColor(Color.parseColor(color));
    }

    public void setPenVisibility(int visibility) {
        mPen.setVisibility(visibility);
    }

    public void setHome(String text) {
        mTvHome.setText(text);
        mTvHome.setVisibility(VISIBLE);
    }

    public void hideHome() {
        mTvHome.setVisibility(GONE);
    }

    public void showClassTeacherPlaceHolder() {
        showPlaceHolder(R.string.ys_video_teacher);
    }

    public void showClassStuPlaceHolder() {
        showPlaceHolder(R.string.ys_video_student);
    }

    public void showClassNoCamera() {
        showPlaceHolder(R.string.ys_video_no_camera);
    }

    public void showClassCameraClose() {
        showPlaceHolder(R.string.ys_video_camera_close);
    }

    public void showLiveNoAdmin() {
        showPlaceHolder(R.string.ys_video_no_teacher);
    }

    public void showLiveNoVideo() {
        showPlaceHolder(R.string.ys_video_no_video);
    }

    private void showPlaceHolder(int text) {
        // All placeholders share one text view, so the latest call's text wins.
        mTvPlaceHolder.setText(text);
        mTvPlaceHolder.setVisibility(VISIBLE);
    }

    public void hidePlaceHolder() {
        mTvPlaceHolder.setVisibility(GONE);
    }

    public void showClassTeacherJoinRoomState() {
        // The class and live variants show the same label.
        mTvJoinState.setVisibility(VISIBLE);
    }

    public void showLiveTeacherJoinRoomState() {
        mTvJoinState.setVisibility(VISIBLE);
    }

    public void hideTeacherJoinRoomState() {
        mTvJoinState.setVisibility(GONE);
    }

    public void setRetractVisibility(int visibility) {
        mTvRetract.setVisibility(visibility);
    }

    /** Brings a slid-out tile back at once. */
    public void resetRetractAnim() {
        isRetracted = false;
        // Cancelling the running slide first stops it from moving the tile again after the
        // translation is reset.
        animate().cancel();
        setTranslationX(0);
        mTvRetract.setText(R.string.ys_video_retract);
    }

    /**
     * True for a tile shown as usual; false for another student's tile while the room shows only
     * the teachers' videos to students, whose video a drag onto the board starts and a drag back
     * stops.
     */
    public boolean isOnlyShowTeachersAndVideos() {
        // The self user is read on each call; while there is none yet, the tile counts as shown as
        // usual.
        RoomUser self = YSRoomInterface.getInstance().getMySelf();
        return !(RoomControler.isOnlyShowTeachersAndVideos() && mRole == RoomUser.ROLE_TYPE_STUDENT
                && self != null && !mPeerId.equals(self.peerId));
    }

    public boolean isSplitScreen() {
        return isSplitScreen;
    }

    public void setSplitScreen(boolean splitScreen) {
        isSplitScreen = splitScreen;
    }

    public boolean isMoved() {
        return isMoved;
    }

    public void setMoved(boolean moved) {
        isMoved = moved;
    }

    public boolean isVideoScaleToLarge() {
        return isVideoScaleToLarge;
    }

    public void setVideoScaleToLarge(boolean videoScaleToLarge) {
        isVideoScaleToLarge = videoScaleToLarge;
    }

    public boolean isFreeVideo() {
        return isFreeVideo;
    }

    public void setFreeVideo(boolean freeVideo) {
        isFreeVideo = freeVideo;
    }

    /** Set on a long press: the next drag moves the tile. */
    public boolean isCanMove() {
        return isCanMove;
    }

    public void setCanMove(boolean canMove) {
        isCanMove = canMove;
    }
}
