/*
 * Runs the one-to-one classroom screen: a whiteboard fragment sits beside a column that holds one
 * teacher tile and one student tile, with chat, an mp3 indicator, and a video_container for mp4,
 * shared-file and screen-share fragments. Room callbacks (joins, leaves, audio and video status,
 * property changes, published and deleted signals) route each user by role to one of the two tiles
 * through changeVideoItemState, which then re-applies the split or picture-in-picture layout if
 * one is active. doLayoutDefault chooses among split, picture-in-picture and default layouts, in
 * that order. The default layout derives every size from frontScale and the screen size, then
 * sizes the whiteboard paint area. The tiles come from initVideoItem and are nulled by
 * releaseResources, so layout code needs initVideoItem to have run first (initUI and onRoomJoin
 * both call it).
 */
package com.daldatia.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.daldatia.R;
import com.daldatia.base.BaseActivity_YS;
import com.daldatia.bean.MessageBean;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.DialogTool;
import com.daldatia.fragment.MovieFragment;
import com.daldatia.fragment.ScreenFragment;
import com.daldatia.fragment.VideoFragment;
import com.daldatia.interfaces.UploadPhotoListener;
import com.daldatia.listener.OnYSWidgetClickListener;
import com.daldatia.manage.RoomDeviceSet;
import com.daldatia.manage.RoomInfo;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SetRoomInfor;
import com.daldatia.popupwindow.Answer2PopupWindow;
import com.daldatia.popupwindow.PhotoUploadPpWindow;
import com.daldatia.utils.AnimationUtil;
import com.daldatia.utils.PhotoUtils;
import com.daldatia.utils.SoundPlayUtils;
import com.daldatia.utils.Tools;
import com.daldatia.view.FullScreenImageView;
import com.daldatia.view.yswidget.YSActionbar;
import com.daldatia.view.yswidget.YSChatView;
import com.daldatia.view.yswidget.YSDrawView;
import com.daldatia.view.yswidget.YSMp3Controller;
import com.daldatia.view.yswidget.YSPagesView;
import com.daldatia.view.yswidget.YSSmileLoading;
import com.daldatia.view.yswidget.YSToolsPopupWindow;
import com.daldatia.view.yswidget.YSVideoView;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.quavero.room.YSVideoStatsReport;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.entity.PageType;
import com.belbezo.fragment.WBFragment;
import com.belbezo.interfaces.IWBStateCallBack;
import com.belbezo.manage.ProLoadingDoc;
import com.belbezo.manage.RoomControler;
import com.belbezo.manage.WBSession;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.utils.ScreenUtils;
import com.belbezo.viewUi.DownloadProgressView;
import com.yswebrtc.RendererCommon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneToOneActivity extends BaseActivity_YS implements IWBStateCallBack, UploadPhotoListener, View.OnClickListener, YSChatView.OnChatListener,
        Answer2PopupWindow.PopShowInterface, OnYSWidgetClickListener {

    private RelativeLayout mRootView;
    private FrameLayout video_container;
    private YSDrawView mDrawView;
    private YSActionbar mActionbar;
    private YSChatView mChatView;
    private WBFragment mWBFragment;
    private YSPagesView mPagesView;//contian first page button and page flip button
    private RelativeLayout mRlVideo, mRlWebContainer;//mRlVideo contains two videos; mRlWebContainer contains whiteboard
    //width of mRlVideo
    private int mVideoContainerWidth;
    //width of whiteboard dynamic
    private int mWebContainerWidth;

    //width of video
    private int mSurfaceVideoWidth;
    //height of video
    private int mSurfaceVideoHeight;

    //height of whiteboard dynamic
    private int mContainerHeight;

    //chatroom control
    private ImageView mIVchatClick;
    /**
     * Flipped by each tap on the chat button in onClick; true means the chat panel was last
     * opened. releaseResources sets it back to false.
     */
    private boolean isChatShown = false;
    /**
     * Always shows the user whose role is teacher. Created in initVideoItem and nulled in
     * releaseResources, so any method that runs between a release and the next initVideoItem sees
     * null here.
     */
    private YSVideoView mTeacherVideo;
    /**
     * Shows the student. In onAudioVolume and in the "hasvideo" property case, any non-teacher
     * user is also routed here.
     */
    private YSVideoView mStuVideo;

    // marklayout state
    private boolean isJumpOver = false;//mark jump over button
    /**
     * True while the whiteboard fills the screen. setWhiteBoradSize reads it to choose full-screen
     * or column-side sizing. Each signal that changes the layout first calls
     * onWhiteBoradZoom(false) when this is set.
     */
    private boolean isZoom = false; //mark the zoom of whiteboard
    /**
     * Marks that the app went to the background, either from onStop or because the camera or album
     * picker was opened. onStart broadcasts "isInBackGround" false only when this is set, then
     * clears it.
     */
    private boolean isBackApp = false;//mark out migration of app
    /**
     * Pairs pauseLocalCamera in cameraClickListener with resumeLocalCamera in onActivityResult, so
     * the camera is resumed only when it was paused here.
     */
    private boolean isPauseLocalVideo = false;//mark pausing video
    /**
     * Set by doLayoutPIP and cleared only by delOne2oneVideoSwitchLayout. doLayoutDefault and
     * changeVideoItemState read it to keep the picture-in-picture layout in force.
     */
    private boolean isPipLayout = false; //mark PIP

    /**
     * Animated mp3 indicator that non-teachers see; the teacher sees mMp3Controller instead.
     * onUpdateAttributeStream starts and stops its GIF.
     */
    private ImageView mMp3;
    private YSMp3Controller mMp3Controller;
    private FullScreenImageView mFullScreenImageView;
    /**
     * The three media fragments share video_container. Each is fetched through getInstance when
     * null, replaced into the container, and nulled again when removed.
     */
    private VideoFragment videofragment;
    private MovieFragment movieFragment;
    private ScreenFragment screenFragment;
    private YSSmileLoading mLoadingView;
    private DownloadProgressView mDownloadProgressView;
    /**
     * Set when a teacher or assistant other than the local user has taken the answer tool. While
     * it is true, onWidgetClick does not open the answer popup. A delete of "Answer" or
     * "AnswerPublicResult" clears it.
     */
    private boolean disableAnswerClick;
    /**
     * Horizontal padding on each side of a tile in the video column. It is static, so its value is
     * shared by every instance of the activity and outlives it. Only setDefaultVideoSize writes
     * it, and doLayoutSplit reads the last value written.
     */
    private static int mVideoLeftOrRightSize;

    @Override
    public int setLayoutResourceID() {
        // Layout whose ids initUI looks up; it must contain wb_container, video_container and
        // every view found there.
        return R.layout.activity_one_to_one;
    }

    @Override
    public void initUI() {
        mRootView = findViewById(R.id.root_view);
        mDrawView = findViewById(R.id.ys_draw_view);
        mActionbar = findViewById(R.id.action_bar);
        mPagesView = findViewById(R.id.ys_pages_view);
        mDownloadProgressView = findViewById(R.id.downloadprogress);
        mRlVideo = findViewById(R.id.rel_students);
        mRlWebContainer = findViewById(R.id.rel_wb_container);
        mLoadingView = findViewById(R.id.loading);
        video_container = findViewById(R.id.video_container);
        mChatView = findViewById(R.id.chat_layout);
        mIVchatClick = findViewById(R.id.chat_cliclk);
        mMp3 = findViewById(R.id.ys_iv_home_mp3);
        mMp3Controller = findViewById(R.id.ys_mp3_controller);
        // The whiteboard fragment comes from the WhiteBoradConfig singleton. If the returned
        // fragment is already attached, no transaction is committed, so it is never added twice.
        mWBFragment = WhiteBoradConfig.getsInstance().CreateWhiteBorad(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!mWBFragment.isAdded()) {
            transaction.add(R.id.wb_container, mWBFragment);
            transaction.commit();
        }
        // initVideoItem must run before doLayoutDefault, because doLayoutDefault reads the split
        // flags on both tiles and would dereference null tiles otherwise.
        initVideoItem();
        doLayoutDefault();
        initListener();
        // The root view's height is known only after the first layout pass, so it is posted and
        // read once the view has been measured.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                ScreenUtils.getInstance().setContentViewHeight(mRootView.getHeight());
            }
        });
    }

    /**
     * set the listener event
     */
    private void initListener() {
        // The popups are singletons bound to this activity. Passing this as the PopShowInterface
        // lets the answer popup report its visibility through isShow, which dispatchTouchEvent
        // uses.
        Answer2PopupWindow.getInstance().init(this, this);
        YSToolsPopupWindow.getInstance().init(this);
        YSToolsPopupWindow.getInstance().setListener(this);
        PhotoUploadPpWindow.getInstance().setPhotoUploadListener(this);
        mIVchatClick.setOnClickListener(this);
        mChatView.setOnChatListener(this);
        // Jump-over hides the progress view and sets isJumpOver so later progress callbacks keep
        // it hidden, then calls ProLoadingDoc.postYSsdk.
        mDownloadProgressView.setJumpOverClieck(new DownloadProgressView.JumpOverClieck() {
            @Override
            public void jumpover() {
                isJumpOver = true;
                ProLoadingDoc.getInstance().postYSsdk();
                mDownloadProgressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void changeViewPostion() {
        // Returns with nothing changed if any of the five views is still null.
        if (null == mActionbar || mMp3 == null || mChatView == null || mIVchatClick == null || mMp3Controller == null) return;

        // Each edge view is pushed inward by the notch size on top of a 10 px base margin. For
        // example, mNotchSize 80 gives the mp3 icon a left margin of 90 and the chat button and
        // mp3 controller right margins of 90.
        mActionbar.setPadding(mNotchSize, 0, mNotchSize, 0);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMp3.getLayoutParams();
        layoutParams.leftMargin = 10 + mNotchSize;
        mMp3.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) mIVchatClick.getLayoutParams();
        layoutParams.rightMargin = 10 + mNotchSize;
        mIVchatClick.setLayoutParams(layoutParams);

        mChatView.setLiuHai(mNotchSize);

        layoutParams = (RelativeLayout.LayoutParams) mMp3Controller.getLayoutParams();
        layoutParams.rightMargin = 10 + mNotchSize;
        mMp3Controller.setLayoutParams(layoutParams);

    }

    //video io, start playing video
    public void readyForPlayVideo(String name, Map<String, Object> attributes) {
        if (videofragment == null)
            videofragment = VideoFragment.getInstance();
        videofragment.setStream(name, attributes);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (!videofragment.isAdded()) {
            video_container.setVisibility(View.VISIBLE);
            transaction.replace(R.id.video_container, videofragment);
            transaction.commitNowAllowingStateLoss();
        }
    }

    //stop and remove the video
    public void removeVideoFragment() {
        // The container is hidden first, even when no video fragment exists.
        if (video_container != null) {
            video_container.setVisibility(View.GONE);
        }
        if (videofragment != null) {
            // Playback is stopped before the fragment is removed. Nulling the field makes the next
            // readyForPlayVideo fetch a fragment through VideoFragment.getInstance again.
            videofragment.stopVideo();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(videofragment);
            transaction.commitAllowingStateLoss();
            videofragment = null;
        }
    }

    /**
     * Set Physical Keyboard Event
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the activity directly: it shows the sign-out dialog and consumes the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogTool.signOutDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMessageReceived(RoomUser user, JSONObject json) {
        // The message is stored and the list refreshed either way. When the panel is hidden, the
        // button shows the new-message image until onClick opens the panel.
        mChatView.setChatData(user, json);
        if (mChatView.getVisibility() != View.VISIBLE) {
            mIVchatClick.setImageResource(R.mipmap.ys_chat_close_new);
        }
        mChatView.NotifyMessages();
    }

    /**
     * user audio state changed
     */

    @Override
    public void onUserAudioStatus(String id, int audiostut) {
        RoomUser user = YSRoomInterface.getInstance().getUser(id);
        if (user == null) return;

        // An audio status of 0 stops playback; any other value starts it.
        if (audiostut == 0) {
            doUnPlayAudio(user);
        } else {
            // When the room shows only teachers and their videos and the local role is not 4, a
            // local student plays its own audio and the teacher's audio through doPlayAudio, which
            // also refreshes the tile. Audio from any other user is played without touching a
            // tile. Every other case goes through doPlayAudio.
            if (RoomControler.isOnlyShowTeachersAndVideos() && YSRoomInterface.getInstance().getMySelf().role != 4) {
                if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_STUDENT) {
                    if (id.equals(YSRoomInterface.getInstance().getMySelf().peerId) || user.role == RoomUser.ROLE_TYPE_TEACHER) {
                        doPlayAudio(user);
                    } else {
                        YSRoomInterface.getInstance().playAudio(id);
                    }
                } else {
                    doPlayAudio(user);
                }
            } else {
                doPlayAudio(user);
            }
        }
        // Only the local user's audio change affects the action bar's mic button.
        if (id.equals(YSRoomInterface.getInstance().getMySelf().peerId)) {
            mActionbar.updateMicState();
        }
    }


    /**
     * cancel play audio
     *
     * @param user
     */
    private void doUnPlayAudio(RoomUser user) {
        // The stream is always stopped. Only teacher and student roles also refresh a tile, which
        // shows the new mic and publish state.
        if (user == null) return;
        YSRoomInterface.getInstance().unPlayAudio(user.peerId);
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            changeVideoItemState(user, mTeacherVideo);
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            changeVideoItemState(user, mStuVideo);
        }
    }

    /**
     * play audio
     *
     * @param user
     */
    private void doPlayAudio(RoomUser user) {
        if (user == null) return;
        // As in doUnPlayAudio, users who are neither teacher nor student get audio but no tile
        // refresh.
        YSRoomInterface.getInstance().playAudio(user.peerId);
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            changeVideoItemState(user, mTeacherVideo);
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            changeVideoItemState(user, mStuVideo);
        }
    }

    /**
     * PPT or pdf has been changed,update the list of files
     */
    @Override
    public void onRoomDocChange() {
        mActionbar.refreshList();
    }

    /**
     * whiteboard zoom state changed
     */
    @Override
    public void onWhiteBoradZoom(boolean isZoomVideo) {
        // isZoom is stored before the layout call, so setWhiteBoradSize, which runs via
        // doLayoutDefault when narrowing, already sees the new value.
        isZoom = isZoomVideo;
        if (isZoomVideo) {
            setWhiteBoradEnlarge(isZoomVideo);
        } else {
            setWhiteBoradNarrow(isZoomVideo);
        }
    }

    @Override
    public void documentInfor(final String stateJson) {
        // Parsing and layout run on the UI thread. Malformed JSON leaves statast null, and a state
        // without "scale" is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    JSONObject statast = null;
                    try {
                        statast = new JSONObject(stateJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (statast != null && statast.has("scale")) {
                        int scale = statast.optInt("scale");
                        // If "irregular" is missing, optDouble returns NaN. NaN never equals the
                        // stored value, so doLayoutDefault runs on every such call.
                        double irregular = statast.optDouble("irregular");
                        // The layout is rebuilt only when the ratio mode or the irregular ratio
                        // changes, so page-turn notifications with the same values keep the
                        // current layout. The PDF reload and the page state update run for every
                        // state that has "scale".
                        if (frontScale != scale || frontIrregular != irregular) {
                            frontScale = scale;
                            frontIrregular = irregular;
                            doLayoutDefault();
                        }
                        WhiteBoradConfig.getsInstance().loadPDF();
                        if (mPagesView != null)
                            mPagesView.setPageViewState(stateJson);
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(final int progress, final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The full-screen loading view is replaced by the progress view whenever progress
                // arrives.
                mLoadingView.hide();
                // State 1 updates the progress under the docDownload label, state 2 under the
                // doc_unzipping label. Any other state only hides the loading view.
                if (state == 1) {
                    if (mDownloadProgressView.getVisibility() == View.GONE && !isJumpOver)
                        mDownloadProgressView.setVisibility(View.VISIBLE);
                    mDownloadProgressView.setProgress(getStrings(R.string.docDownload), progress);
                }
                if (state == 2) {
                    // While unzipping, the view is shown only for progress 0 to 99. At 100 the
                    // value is set first and the view is then hidden, so it closes as soon as
                    // unzipping completes.
                    if (progress >= 0 && progress <= 99 && mDownloadProgressView.getVisibility() == View.GONE && !isJumpOver) {
                        mDownloadProgressView.setVisibility(View.VISIBLE);
                    }
                    mDownloadProgressView.setProgress(getStrings(R.string.doc_unzipping), progress);
                    if (progress == 100)
                        mDownloadProgressView.setVisibility(View.GONE);

                }
            }
        });
    }

    @Override
    public void hideDownload(final boolean tf) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // tf true shows the progress view unless the user jumped over; false always hides
                // it. The loading view is hidden only when the progress view exists.
                if (mDownloadProgressView != null) {
                    mLoadingView.hide();
                    if (tf && !isJumpOver)
                        mDownloadProgressView.setVisibility(View.VISIBLE);
                    else
                        mDownloadProgressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * resume state changed later
     * some operations must be performed after returning to mainpage
     */
    @Override
    protected void onStart() {
        // Only a student or teacher already in the room tells the SDK it is in the foreground. The
        // "isInBackGround" false broadcast goes out only when isBackApp shows the app really went
        // to the background.
        if (YSRoomInterface.getInstance().getMySelf() != null && RoomSession.isInRoom) {
            if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_STUDENT || YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
                YSRoomInterface.getInstance().setInBackGround(false);
                if (isBackApp) {
                    YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, Msg_ToID_Type.__all.name(), "isInBackGround", false);
                }
            }
        }
        // Cleared before super.onStart, so the next onStop starts from a clean flag.
        isBackApp = false;
        super.onStart();

        // The loading view stays up until the room is joined; onRoomJoin hides it through
        // setViewState.
        if (!RoomSession.isInRoom) {
            mLoadingView.show();
        } else {
            mLoadingView.hide();
        }
    }


    @Override
    protected void onStop() {
        // Nothing is marked when the activity is finishing, so leaving the class does not
        // broadcast a background state.
        if (!isFinishing()) {
            YSRoomInterface.getInstance().setInBackGround(true);
            if (!isBackApp) {
                isBackApp = true;
            }
            // Every stop that is not finishing tells the SDK it is in the background. Other users
            // are told only when the local user is publishing and is a student or teacher, because
            // only then does a tile show the home hint (see changerInBackGround).
            if (YSRoomInterface.getInstance().getMySelf() != null
                    && YSRoomInterface.getInstance().getMySelf().publishState != RoomUser.PUBLISH_STATE_NONE
                    && (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_STUDENT || YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER)) {
                YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, Msg_ToID_Type.__all.name(), "isInBackGround", true);
            }
        }
        super.onStop();
    }

    /**
     * Release resources
     */
    @Override
    protected void onDestroy() {
        // Resources are released after super.onDestroy. Unregistering the observer stops room
        // callbacks from reaching the destroyed activity.
        super.onDestroy();
        releaseResources();
        SoundPlayUtils.getInstance().resetInstance();
        WhiteBoradConfig.getsInstance().clear();
        YSRoomInterface.getInstance().registerRoomObserver(null);
        RoomDeviceSet.closeSpeaker(this);
    }

    /**
     * Release resources
     */
    private void releaseResources() {
        //resume default value
        isChatShown = false;
        // Every flag and the ratio state go back to their initial values, so a later join lays out
        // as on a fresh start: frontScale 1 with a 16/9 ratio, about 1.7778.
        isJumpOver = false;
        isZoom = false;
        isBackApp = false;
        isPauseLocalVideo = false;
        frontScale = 1;
        frontIrregular = 1.777777777777777;

        // The media fragments are removed before the tiles are released. removeVideoFragment also
        // hides video_container.
        removeVideoFragment();
        removeScreenFragment();
        removeMovieFragment();
        Answer2PopupWindow.getInstance().dismiss();
        PhotoUploadPpWindow.getInstance().resetInstance();

        // Tiles are released and nulled. initVideoItem, called from onRoomJoin or onUserJoined,
        // builds new ones.
        if (mTeacherVideo != null) {
            mTeacherVideo.release();
            mTeacherVideo = null;
        }
        if (mStuVideo != null) {
            mStuVideo.release();
            mStuVideo = null;
        }
        // Clears any tile still attached to the column. A tile enlarged onto the whiteboard
        // container stays there until the activity goes.
        if (mRlVideo != null) {
            mRlVideo.removeAllViews();
        }

        if (mActionbar != null)
            mActionbar.release();
    }

    private void doLayoutDefault() {
        YSToolsPopupWindow.getInstance().dismiss();
        // The split layout takes priority over picture-in-picture, which takes priority over the
        // default two-tile column.
        if (mStuVideo.isSplitScreen() || mTeacherVideo.isSplitScreen()) {
            doLayoutSplit();
        } else {
            if (isPipLayout) {
                doLayoutPIP(mStuVideo, mTeacherVideo);
            } else {
                //default layout
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            setDefaultVideoSize();
                            doLayoutVideoContainer(mVideoContainerWidth, mContainerHeight);
                            doLayoutTeacherVideo();
                            doLayoutStuVideo();
                            setWhiteBoradSize(mWebContainerWidth, mContainerHeight);
                        }
                    }
                });
            }
        }
    }

    private void doLayoutTeacherVideo() {
        YSToolsPopupWindow.getInstance().dismiss();
        // An enlarged tile (double click) takes the whole whiteboard area and is fitted. A normal
        // tile takes one slot of the column and is filled.
        moveVideo(mTeacherVideo, mTeacherVideo.isVideoScaleToLarge() ? mRlWebContainer : mRlVideo);
        int videoHeight = mTeacherVideo.isVideoScaleToLarge() ? mContainerHeight : mSurfaceVideoHeight;
        RelativeLayout.LayoutParams paramsLiveRoomMain = (RelativeLayout.LayoutParams) mTeacherVideo.getLayoutParams();
        paramsLiveRoomMain.height = videoHeight;
        paramsLiveRoomMain.width = mTeacherVideo.isVideoScaleToLarge() ? mWebContainerWidth : mSurfaceVideoWidth;
        // Anchors left by the split layout (CENTER_IN_PARENT, ALIGN_PARENT_LEFT) and by the other
        // tile's slot are removed, so the teacher tile ends up only at the top of its container.
        paramsLiveRoomMain.removeRule(RelativeLayout.CENTER_IN_PARENT);
        paramsLiveRoomMain.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsLiveRoomMain.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramsLiveRoomMain.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTeacherVideo.setLayoutParams(paramsLiveRoomMain);
        mTeacherVideo.setScalingType(mTeacherVideo.isVideoScaleToLarge() ? RendererCommon.ScalingType.SCALE_ASPECT_FIT : RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        mTeacherVideo.setRetractVisibility(View.GONE);
        mTeacherVideo.resetRetractAnim();
    }

    private void doLayoutStuVideo() {
        // The student tile sits at the bottom of the column. With both tiles at
        // mSurfaceVideoHeight = (mContainerHeight - gap) / 2, the gap is left between them.
        YSToolsPopupWindow.getInstance().dismiss();
        moveVideo(mStuVideo, mStuVideo.isVideoScaleToLarge() ? mRlWebContainer : mRlVideo);
        int videoHeight = mStuVideo.isVideoScaleToLarge() ? mContainerHeight : mSurfaceVideoHeight;
        RelativeLayout.LayoutParams paramsLiveRoomMain = (RelativeLayout.LayoutParams) mStuVideo.getLayoutParams();
        paramsLiveRoomMain.height = videoHeight;
        paramsLiveRoomMain.width = mStuVideo.isVideoScaleToLarge() ? mWebContainerWidth : mSurfaceVideoWidth;
        // ALIGN_PARENT_RIGHT is removed because the split and picture-in-picture layouts add it to
        // this tile.
        paramsLiveRoomMain.removeRule(RelativeLayout.CENTER_IN_PARENT);
        paramsLiveRoomMain.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsLiveRoomMain.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsLiveRoomMain.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mStuVideo.setLayoutParams(paramsLiveRoomMain);
        mStuVideo.setScalingType(mStuVideo.isVideoScaleToLarge() ? RendererCommon.ScalingType.SCALE_ASPECT_FIT : RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        mStuVideo.setRetractVisibility(View.GONE);
        mStuVideo.resetRetractAnim();
    }

    /**
     * default size of the videos and the whiteboard container
     */
    private void setDefaultVideoSize() {
        // Resource dimensions come back in pixels, so these depend on screen density.
        int surfaceSpaceValue = (int) getResources().getDimension(R.dimen.dp_4);
        mVideoLeftOrRightSize = (int) getResources().getDimension(R.dimen.dp_3);

        // Container height follows the ratio mode from the screen width: mode 0 gives width / 2,
        // mode 1 gives width * 1000 / 2444. Any other mode leaves mContainerHeight as it was,
        // which is 0 before the first assignment.
        if (frontScale == 0) {
            mContainerHeight = mScreenValueWidth / 2;
        } else if (frontScale == 1) {
            mContainerHeight = mScreenValueWidth * 1000 / 2444;
        }
        // The height is capped to fit under the action bar. For example, width 2400 in mode 1
        // gives 981; with a 1080 screen and a 100 action bar, 981 > 980, so it drops to 960.
        if (mContainerHeight > mScreenHeight - mActionbar.getHeight()) {
            mContainerHeight = mScreenHeight - mActionbar.getHeight() - 20;
        }
        // For example, with height 960, a gap of 8 and wid_ratio:hid_ratio of 4:3, each tile is
        // (960 - 8) / 2 = 476 high and 476 * 4 / 3 = 634 wide. With 6 px side padding the column
        // is 646, leaving 2400 - 646 = 1754 for the whiteboard.
        mSurfaceVideoHeight = (mContainerHeight - surfaceSpaceValue) / 2;
        mSurfaceVideoWidth = mSurfaceVideoHeight * wid_ratio / hid_ratio;
        mVideoContainerWidth = mSurfaceVideoWidth + mVideoLeftOrRightSize * 2;
        mWebContainerWidth = mScreenValueWidth - mVideoContainerWidth;
    }

    /**
     * set whiteBorad default size
     *
     * @param width
     * @param height
     */
    private void setWhiteBoradSize(int width, int height) {
        mRlWebContainer.setVisibility(View.VISIBLE);

        // When zoomed, the container takes the full screen width and the screen height less the
        // action bar. Otherwise the given size is used, and the notch size becomes the left
        // margin.
        if (isZoom) {
            doLayoutWebContainer(mScreenValueWidth, ScreenUtils.getInstance().getScreenSize()[1] - mActionbar.getHeight());
        } else {
            doLayoutWebContainer(width, height, mNotchSize);
        }
        // The width just set on the container is read back, so the paint area is fitted to the
        // container's actual width.
        int screenWidth = ((LinearLayout.LayoutParams) mRlWebContainer.getLayoutParams()).width;

        if (mWBFragment != null) {
            int paintWidth;
            int paintHeight;
            //0: 4:3, 1: 16:9, 2: irregular ratio
            if (frontScale == 0) {
                int screenproportion = 4 * height / 3;
                if (screenproportion <= screenWidth) {
                    paintWidth = screenproportion;
                    paintHeight = height;
                } else {
                    paintWidth = screenWidth;
                    paintHeight = 3 * screenWidth / 4;
                }
                WhiteBoradConfig.getsInstance().setPaintSize(paintWidth, paintHeight);
            } else if (frontScale == 1) {
                //default value
                boolean isDefault = 16 * height / 9 <= screenWidth;
                paintWidth = isDefault ? 16 * height / 9 : screenWidth;
                paintHeight = isDefault ? height : 9 * screenWidth / 16;
                WhiteBoradConfig.getsInstance().setPaintSize(paintWidth, paintHeight);
            } else if (frontScale == 2) {
                // In mode 2, frontIrregular is a width/height ratio. Ratio 1.5 with height 960
                // gives 1440 wide if that fits; otherwise the full width with height = width /
                // 1.5.
                boolean isDefault = frontIrregular * height <= screenWidth;
                paintWidth = isDefault ? (int) (frontIrregular * height) : screenWidth;
                paintHeight = isDefault ? height : (int) (screenWidth / frontIrregular);
                WhiteBoradConfig.getsInstance().setPaintSize(paintWidth, paintHeight);
            } else {
                // An unknown mode fills the whole container without keeping a ratio.
                paintWidth = screenWidth;
                paintHeight = height;
                WhiteBoradConfig.getsInstance().setPaintSize(paintWidth, paintHeight);
            }
        }

        if (mPagesView != null) {
            mPagesView.setFullScreen(isZoom);
            mPagesView.setPageParentViewSize(new int[]{screenWidth, height});
        }
    }


    /**
     * Document width/height ratio used when frontScale is 2. documentInfor writes it and
     * releaseResources resets it.
     */
    double frontIrregular = 1.777777777777777;
    /**
     * Document ratio mode: 0 is 4:3, 1 is 16:9, 2 uses frontIrregular. setDefaultVideoSize and
     * setWhiteBoradSize both branch on it.
     */
    int frontScale = 1;

    private void doPlayVideo() {
        for (int i = 0; i < RoomSession.videoList.size(); i++) {
            RoomUser user = RoomSession.videoList.get(i);
            // A null entry ends the whole loop, not just that entry. While RoomSession.fullScreen
            // is set, no tile is refreshed at all.
            if (user == null) return;
            if (!RoomSession.fullScreen) {
                if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                    changeVideoItemState(user, mTeacherVideo);
                } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
                    changeVideoItemState(user, mStuVideo);
                }
            }
        }
    }

    private void initVideoItem() {
        // Each tile is built only when its field is null, so repeated calls from onRoomJoin and
        // onUserJoined add no duplicates.
        if (mTeacherVideo == null) {
            mTeacherVideo = new YSVideoView(this);
            mTeacherVideo.showClassTeacherPlaceHolder();
            mTeacherVideo.hideGift();
            mTeacherVideo.hideVolume();
            mRlVideo.addView(mTeacherVideo);
            mTeacherVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a local teacher gets the control popup on their own tile. The split
                    // argument is the inverse of the tile's current split flag, so the popup
                    // offers the opposite state.
                    if (YSRoomInterface.getInstance().getMySelf().role != RoomUser.ROLE_TYPE_TEACHER)
                        return;
                    YSToolsPopupWindow.getInstance().showTeacherControlSelfView(mTeacherVideo, !mTeacherVideo.isSplitScreen(),
                            mTeacherVideo.getPeerId(), mTeacherVideo.isMoved());
                }
            });
        }

        if (mStuVideo == null) {
            mStuVideo = new YSVideoView(this);
            mStuVideo.showClassStuPlaceHolder();
            mStuVideo.hideGift();
            mStuVideo.hideVolume();
            mRlVideo.addView(mStuVideo);
            mStuVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String peerId = mStuVideo.getPeerId();
                    // Taps on an empty student tile, or on a user no longer in the room, do
                    // nothing. Only a local teacher gets the control popup.
                    if (TextUtils.isEmpty(peerId)) return;

                    RoomUser user = YSRoomInterface.getInstance().getUser(peerId);
                    if (user == null) return;

                    if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
                        YSToolsPopupWindow.getInstance().showTeacherControlStuView(mStuVideo, !mStuVideo.isSplitScreen(), peerId,
                                mStuVideo.isMoved());
                    }
                }
            });
        }
    }


    /**
     * set WhiteBoard full screen state
     */
    private void setWhiteBoradEnlarge(boolean isZoomVideo) {
        // Both video surfaces are hidden and taken off the media-overlay layer first, so they
        // cannot draw over the full-screen board.
        hideSurfaceview();
        mActionbar.setVisibility(View.GONE);
        mRlVideo.setVisibility(View.GONE);
        // -1 equals LayoutParams.MATCH_PARENT, so the container fills the screen while the column
        // and action bar are gone.
        doLayoutWebContainer(-1, -1);
        WhiteBoradConfig.getsInstance().setPaintFullScreen(isZoomVideo);
        WhiteBoradConfig.getsInstance().Setscale();
        if (mWBFragment != null) {
            // The document is resized to full screen only once the page has finished loading.
            if (WBSession.isPageFinish) {
                WhiteBoradConfig.getsInstance().changeDocumentSize(PageType.fullScreen);
            }
        }
        if (mPagesView != null) {
            mPagesView.setFullScreen(isZoomVideo);
            mPagesView.setPageParentViewSize(new int[]{mScreenValueWidth, mScreenHeight});
        }
    }

    /**
     * whiteBoard default state
     *
     * @param isZoomVideo whiteBoard zoom state, true: full screen ; false: exit full screen
     */
    private void setWhiteBoradNarrow(boolean isZoomVideo) {
        // isZoom is set here as well because acceptSignalingClassBegin and
        // acceptSignalingCancelFullScreen call this method directly.
        isZoom = isZoomVideo;
        mRlVideo.setVisibility(View.VISIBLE);
        mActionbar.setVisibility(View.VISIBLE);
        // Before class starts, the local user's own preview is restored.
        if (!RoomSession.isClassBegin) {
            playSelfBeforeClassBegin();
        }
        if (YSRoomInterface.getInstance().getMySelf() != null && !TextUtils.isEmpty(YSRoomInterface.getInstance().getMySelf().peerId)) {
            // Tiles are replayed only when no mp4, shared file or screen share is active, because
            // those hide the surfaces.
            if (!RoomSession.isPublishMp4 && !RoomSession.isShareFile && !RoomSession.isShareScreen) {
                doPlayVideo();
            }
        }
        WhiteBoradConfig.getsInstance().changeDocumentSize(PageType.exitFullScreen);

        // The layout is rebuilt before the paint is taken out of full screen, so the paint size it
        // sets uses the restored container.
        doLayoutDefault();
        WhiteBoradConfig.getsInstance().setPaintFullScreen(isZoomVideo);
        WhiteBoradConfig.getsInstance().Setscale();
    }

    private void playSelfBeforeClassBegin() {
        RoomUser myselft = YSRoomInterface.getInstance().getMySelf();
        if (myselft == null) return;
        // Roles 4 and -1 have no tile of their own here.
        if (myselft.role == 4 || myselft.role == -1)
            return;

        //released before class but not publishing yet
        if (RoomControler.isReleasedBeforeClass() && myselft.publishState == RoomUser.PUBLISH_STATE_NONE) {
            YSRoomInterface.getInstance().changeUserProperty(myselft.peerId, Msg_ToID_Type.__all.name(), "publishstate", 3);
            return;
        }
        // Otherwise the local user's tile is filled directly: mic shown open, name set, and the
        // camera played, or the no-camera placeholder shown when video is disabled or missing.
        if (myselft.role == RoomUser.ROLE_TYPE_TEACHER) {
            mTeacherVideo.openMic(true);
            mTeacherVideo.hideGift();
            mTeacherVideo.setName(myselft.nickName);
            if (myselft.disablevideo || !myselft.hasVideo) {
                mTeacherVideo.showClassNoCamera();
            } else {
                mTeacherVideo.hidePlaceHolder();
                mTeacherVideo.playVideo(myselft.peerId);
            }
        } else if (myselft.role == RoomUser.ROLE_TYPE_STUDENT) {
            mStuVideo.openMic(true);
            mStuVideo.setName(myselft.nickName);
            mStuVideo.setGift(String.valueOf(0));
            if (myselft.disablevideo || !myselft.hasVideo) {
                mStuVideo.showClassNoCamera();
            } else {
                mStuVideo.hidePlaceHolder();
                mStuVideo.playVideo(myselft.peerId);
            }
        }
    }

    @Override
    public void onAudioVolume(String peerId, int level) {
        RoomUser user = YSRoomInterface.getInstance().getUser(peerId);
        if (user == null) return;
        YSVideoView view;
        // Any user who is not a teacher maps to the student tile.
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            view = mTeacherVideo;
        } else {
            view = mStuVideo;
        }
        if (view == null) return;
        if (user.publishState == RoomUser.PUBLISH_STATE_AUDIOONLY || user.publishState == RoomUser.PUBLISH_STATE_BOTH) {
            // The raw level is bucketed into three mic bars. For example, 15000 gives 2. Levels
            // above 30000 leave the bars unchanged.
            if (level <= 10000) {
                view.setMicVolume(1);
            } else if (level <= 20000) {
                view.setMicVolume(2);
            } else if (level <= 30000) {
                view.setMicVolume(3);
            }
        } else {
            // A user not publishing audio shows a closed mic whatever the level.
            view.openMic(false);
        }
    }

    //change video state
    private void changeVideoState() {
        doPlayVideo();
    }

    /**
     * shareFile state notification
     *
     * @param shareFilePeerId peerId that owns movie share
     * @param shareFileState  0 : movie share end; 1: movie share start
     */
    @Override
    public void onShareFileState(String shareFilePeerId, int shareFileState) {
        // A file share ending removes the movie fragment, stops the file stream and hides the
        // container, then replays the tiles that sharing had hidden.
        if (shareFileState == 0) {
            removeMovieFragment();
            YSRoomInterface.getInstance().unPlayFile(shareFilePeerId);
            video_container.setVisibility(View.GONE);
            changeVideoState();
        } else if (shareFileState == 1) {
            if (movieFragment == null)
                movieFragment = MovieFragment.getInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Any video playing inside the whiteboard's PPT is closed so two videos do not play at
            // once.
            if (mWBFragment != null) {
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
            }
            // The peer id is set even when the fragment is already attached, so a new sharer
            // replaces the old one in the same fragment.
            movieFragment.setShareFilePeerId(shareFilePeerId);
            if (!movieFragment.isAdded()) {
                video_container.setVisibility(View.VISIBLE);
                transaction.replace(R.id.video_container, movieFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * shareScreen state notification
     *
     * @param shareScreenPeerId peerId that owns screen share
     * @param shareScreenState  0 :screen share end ;1: screen share start
     */
    @Override
    public void onShareScreenState(String shareScreenPeerId, int shareScreenState) {
        // Mirrors onShareFileState for screen sharing: 0 tears down and replays the tiles, 1
        // attaches or updates the screen fragment.
        if (shareScreenState == 0) {
            removeScreenFragment();
            YSRoomInterface.getInstance().unPlayScreen(shareScreenPeerId);
            video_container.setVisibility(View.GONE);
            changeVideoState();
        } else if (shareScreenState == 1) {
            if (screenFragment == null) {
                screenFragment = ScreenFragment.getInstance();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (mWBFragment != null) {
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
            }
            screenFragment.setPeerId(shareScreenPeerId);
            if (!screenFragment.isAdded()) {
                video_container.setVisibility(View.VISIBLE);
                transaction.replace(R.id.video_container, screenFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    private void removeMovieFragment() {
        // The field is nulled even when the fragment was never attached, so the next share fetches
        // one through getInstance.
        if (movieFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (movieFragment.isAdded()) {
                transaction.remove(movieFragment);
                transaction.commitAllowingStateLoss();
            }
            movieFragment = null;
        }
    }

    private void removeScreenFragment() {
        // Same pattern as removeMovieFragment for the screen fragment.
        if (screenFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (screenFragment.isAdded()) {
                transaction.remove(screenFragment);
                transaction.commitAllowingStateLoss();
            }
            screenFragment = null;
        }
    }

    private void hideSurfaceview() {
        // Taking the surfaces off the media-overlay layer before hiding them keeps them from
        // drawing over the content that replaces them.
        mTeacherVideo.setZOrderMediaOverlay(false);
        mTeacherVideo.setSurfaceViewVisibility(View.GONE);
        mStuVideo.setZOrderMediaOverlay(false);
        mStuVideo.setSurfaceViewVisibility(View.GONE);
    }

    /**
     * @param stream
     * @param flag       1: mp4 opened; 0: mp4 closed
     * @param attributes
     */
    @Override
    public void onShareMediaState(String stream, int flag, Map<String, Object> attributes) {

        // "video" and "audio" in the attributes decide which parts to close. When closing video,
        // the tiles that were hidden are replayed.
        if (flag == 0) {
            //close
            if (Tools.isTrue(attributes.get("video"))) {
                removeVideoFragment();
                changeVideoState();
            }
            // The teacher sees the mp3 controller and others see the GIF icon, so only the view
            // for the local role is hidden.
            if (Tools.isTrue(attributes.get("audio"))) {
                if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
                    mMp3Controller.setVisibility(View.GONE);
                } else {
                    mMp3.setVisibility(View.GONE);
                }
            }
        } else if (flag == 1) {
            //open
            if (RoomSession.isPublishMp4) {
                // Popups, surfaces and any whiteboard PPT video are closed before the mp4 fragment
                // takes video_container.
                mDrawView.dismissPop();
                hideSurfaceview();
                if (mWBFragment != null) {
                    WhiteBoradConfig.getsInstance().closeNewPptVideo();
                }
                readyForPlayVideo(stream, attributes);
            }
            if (RoomSession.isPublishMp3) {
                if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
                    mMp3Controller.setVisibility(View.VISIBLE);
                    mMp3Controller.setMp3Namelength();
                } else {
                    mMp3.setVisibility(View.VISIBLE);
                    // Non-teachers get an animated icon. Glide fills mMp3 asynchronously, which is
                    // why onUpdateAttributeStream checks the drawable's type.
                    Glide.with(this)
                            .asGif()
                            .load(R.drawable.ys_mp3)
                            .into(mMp3);
                }
            }

        }
    }

    @Override
    public void onUpdateAttributeStream(String stream, final long pts, final boolean isPause, final Map<String, Object> attibutes) {

        // Only the teacher drives mp4 playback through the video fragment; other users get no mp4
        // update here.
        if (RoomSession.isPublishMp4) {
            // mp4 control
            if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
                videofragment.controlMedia(attibutes, pts, isPause);
            }
        } else {
            // mp3 control, gif stop or start
            if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
                mMp3Controller.updateViewState(attibutes, pts, isPause);
            } else if (mMp3.getDrawable() instanceof GifDrawable) {
                // Until Glide has put in the GIF that onShareMediaState loads, there is nothing
                // to start or stop.
                GifDrawable gifDrawable = (GifDrawable) mMp3.getDrawable();
                if (isPause) {
                    gifDrawable.stop();
                } else {
                    gifDrawable.start();
                }
            }
        }
    }

    /**
     * unplay myself
     */
    private void unPlaySelfAfterClassBegin() {
        // Runs only for room type 3.
        if (RoomInfo.getInstance().getRoomType() != 3) return;

        RoomUser user = YSRoomInterface.getInstance().getUser(YSRoomInterface.getInstance().getMySelf().peerId);
        if (user == null) return;
        // A student who is not publishing after class starts loses the preview: the tile goes back
        // to the placeholder with its widgets hidden, and the user's own video is stopped.
        if (user.role == RoomUser.ROLE_TYPE_STUDENT && user.getPublishState() == RoomUser.PUBLISH_STATE_NONE) {
            mStuVideo.showClassStuPlaceHolder();
            mStuVideo.hideGift();
            mStuVideo.hideVolume();
            mStuVideo.hideName();
            mStuVideo.setPenVisibility(View.GONE);
            YSRoomInterface.getInstance().unPlayVideo(YSRoomInterface.getInstance().getMySelf().peerId);
        }
    }

    /**
     * public msg callback
     */
    @Override
    public void onRemotePubMsg(String id, String name, final long ts, final Object data, boolean inList, final JSONObject extensionObj) {

        // The payload is turned into text: a String is used as it is, a Map is turned into JSON
        // text, and any other type leaves value null for the handlers.
        String value = null;
        if (data != null) {
            if (data instanceof String) {
                value = (String) data;
            } else if (data instanceof Map<?, ?>) {
                value = new JSONObject((Map<?, ?>) data).toString();
            }
        }
        switch (name) {
            case "ClassBegin":
                acceptSignalingClassBegin(inList);
                break;
            case "UpdateTime":
                acceptSignalingUpdateTime();
                break;
            case "LiveAllNoChatSpeaking":
                acceptSignalingEveryoneBanChat(ts, inList);
                break;
            case "FullScreen":
                acceptSignalingFullScreen(ts, value, inList);
                break;
            case "doubleClickVideo":
                acceptSignalingDoubleClickVideo(value);
                break;
            case "Answer":
                acceptAnswer(id, value, ts, extensionObj);
                break;
            case "AnswerGetResult":
                YSToolsPopupWindow.getInstance().dismiss();
                // Live answer statistics come from extensionObj, not from data.
                int count = extensionObj.optInt("answerCount");
                JSONObject answer = extensionObj.optJSONObject("values");
                Answer2PopupWindow.getInstance().updateStatis(count, answer);
                break;
            case "AnswerPublicResult":
                YSToolsPopupWindow.getInstance().dismiss();
                // A published result is shown only when inList is false.
                if (!inList)
                    Answer2PopupWindow.getInstance().acceptAnswerResult(value);
                break;
            case "SetRoomLayout":
                acceptSwitchToVideoLayout(value);
                break;
            case "one2oneVideoSwitchLayout":
                acceptOne2oneVideoSwitchLayout(value);
                break;
        }
    }

    /**
     * del msg callback
     */
    @Override
    public void onRemoteDelMsg(String id, String name, long ts) {
        // Each deleted signal undoes the matching published one. "OnlyAudioRoom" is matched but
        // does nothing, and unknown names are ignored.
        super.onRemoteDelMsg(id, name, ts);
        switch (name) {
            case "ClassBegin":
                acceptSignalingClassOver();
                break;
            case "LiveAllNoChatSpeaking":
                acceptSignalingCancelEveryoneBanChat(ts);
                break;
            case "FullScreen":
                acceptSignalingCancelFullScreen();
                break;
            case "doubleClickVideo":
                acceptSignalingCancelDoubleClickVideo();
                break;
            case "Answer":
            case "AnswerPublicResult":
                // Deleting either the answer or its published result re-enables the answer button
                // and closes the popup.
                disableAnswerClick = false;
                Answer2PopupWindow.getInstance().dismiss();
                break;
            case "one2oneVideoSwitchLayout":
                delOne2oneVideoSwitchLayout();
                break;
            case "SetRoomLayout":
                delSwitchToVideoLayout();
                break;
            case "OnlyAudioRoom":
                break;

        }
    }

    private void acceptAnswer(String answerId, String value, long ts, JSONObject json) {
        try {
            JSONObject answerJson = new JSONObject(value);
            String senderId = json.optString("fromID");
            RoomUser sender = YSRoomInterface.getInstance().getUser(senderId);
            // A message with "status" reports who has taken the tool; a message without it carries
            // the answer options.
            if (answerJson.has("status")) {
                // Only "occupyed" from a teacher or assistant counts. It locks the answer button
                // for everyone except the sender, and a local teacher is shown the select view.
                if (sender != null && answerJson.optString("status").equals("occupyed")
                        && (sender.role == RoomUser.ROLE_TYPE_TEACHER || sender.role == RoomUser.ROLE_TYPE_ASSISTANT)) {
                    if (!senderId.equals(YSRoomInterface.getInstance().getMySelf().peerId)) {
                        disableAnswerClick = true;
                    }
                    if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
                        Answer2PopupWindow.getInstance().showSelectView();
                    }
                }
            } else {
                // Without status, the options array (null if absent) starts an answer round in the
                // popup. Any exception while parsing is printed and the message dropped.
                JSONArray selectArr = answerJson.optJSONArray("options");
                Answer2PopupWindow.getInstance().acceptAnswer(answerId, ts, selectArr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void acceptOne2oneVideoSwitchLayout(Object obj) {
        // Full-screen whiteboard is exited first so the new layout is sized from the normal
        // containers.
        if (isZoom) {
            onWhiteBoradZoom(false);
        }

        // "nested" switches to picture-in-picture, unless it is already active. Any other value,
        // including a missing one, returns to the default layout.
        String layout = Tools.objectToJsonObject(obj).optString("one2one");
        if ("nested".equals(layout)) {
            if (isPipLayout) return;
            doLayoutPIP(mStuVideo, mTeacherVideo);
        } else {
            delOne2oneVideoSwitchLayout();
        }
    }


    private void delOne2oneVideoSwitchLayout() {
        // Both the picture-in-picture and split flags are cleared, so doLayoutDefault falls
        // through to the default two-tile column.
        isPipLayout = false;
        mTeacherVideo.setSplitScreen(false);
        mStuVideo.setSplitScreen(false);
        doLayoutDefault();
    }

    private void acceptSwitchToVideoLayout(Object obj) {
        if (isZoom) {
            onWhiteBoradZoom(false);
        }

        String roomLayout = Tools.objectToJsonObject(obj).optString("roomLayout");
        // Only "videoLayout" switches to split. doLayoutSplit sets the split flag on both tiles,
        // so later relayouts stay split until the signal is deleted.
        if ("videoLayout".equals(roomLayout)) {
            doLayoutSplit();
        }
    }

    private void delSwitchToVideoLayout() {
        // isPipLayout is left alone, so if picture-in-picture was active before split,
        // doLayoutDefault returns to it.
        mTeacherVideo.setSplitScreen(false);
        mStuVideo.setSplitScreen(false);
        doLayoutDefault();
    }

    private void acceptSignalingDoubleClickVideo(Object value) {
        if (isZoom) {
            onWhiteBoradZoom(false);
        }

        // A missing id or an unknown user leaves the layout unchanged. At most one tile is
        // enlarged: the other tile is reset before this one is enlarged.
        String doubleId = Tools.objectToJsonObject(value).optString("doubleId");
        if (TextUtils.isEmpty(doubleId)) return;
        RoomUser user = YSRoomInterface.getInstance().getUser(doubleId);
        if (user == null) return;
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            cancelVideoDouble(mStuVideo);
            doDoubleVideo(mTeacherVideo);
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            cancelVideoDouble(mTeacherVideo);
            doDoubleVideo(mStuVideo);
        }
        // The layout in force is kept: in the default one an enlarged tile is sized to
        // mWebContainerWidth x mContainerHeight over the board.
        doLayoutDefault();
    }

    private void acceptSignalingCancelDoubleClickVideo() {
        // Both tiles are reset, then the layout puts them back in the column.
        cancelVideoDouble(mStuVideo);
        cancelVideoDouble(mTeacherVideo);
        doLayoutDefault();
    }

    private void cancelVideoDouble(YSVideoView view) {
        // The enlarge flag is apart from the video layout's split flag. The layout then puts the
        // tile: over the board in the default layout, in the video column in the video and
        // picture-in-picture layouts.
        view.setVideoScaleToLarge(false);
    }

    private void doDoubleVideo(YSVideoView view) {
        view.setVideoScaleToLarge(true);
    }

    /**
     * Puts the tile in the container where it isn't already. Android throws if addView gets a view
     * that still has a parent.
     */
    private void moveVideo(YSVideoView view, RelativeLayout parent) {
        // The current parent is cast to RelativeLayout. Tiles here only sit in mRlVideo or
        // mRlWebContainer, and both are RelativeLayouts.
        if (view.getParent() != parent) {
            ((RelativeLayout) view.getParent()).removeView(view);
            parent.addView(view);
        }
    }

    private void acceptSignalingFullScreen(long ts, Object value, boolean inList) {
        // The board goes full screen only for a "courseware_file" signal, when the room allows
        // full screen and class has begun.
        if (Tools.objectToJsonObject(value).optString("fullScreenType").equals("courseware_file") && RoomControler.isFullScreen() && RoomSession.isClassBegin) {
            isZoom = true;
            mDrawView.dismissPop();
            setWhiteBoradEnlarge(true);
        }
    }

    private void acceptSignalingEveryoneBanChat(long ts, boolean inList) {
        // The tip uses the current time when RoomVariable.path is empty, and the signal's
        // timestamp otherwise.
        String ds = TextUtils.isEmpty(RoomVariable.path) ? System.currentTimeMillis() + "" : ts + "";
        final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String timeString = formatter.format(new Date(Long.parseLong(ds)));
        // A non-teacher receiving this signal with inList true marks its own "disablechat", so the
        // property also follows the ban.
        if (YSRoomInterface.getInstance().getMySelf().role != RoomUser.ROLE_TYPE_TEACHER && inList) {
            YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, Msg_ToID_Type.__all.name(), "disablechat", true);
        }
        RoomSession.messages.add(new MessageBean.MessageItemForTips(timeString, true, getStrings(R.string.chat_prompt_yes)));
        mChatView.NotifyMessages();
        RoomUser user = YSRoomInterface.getInstance().getMySelf();
        // Teachers keep chat; everyone else has input disabled.
        if (user != null && user.role != RoomUser.ROLE_TYPE_TEACHER) {
            mChatView.disableChat(true);
        }
    }

    private void acceptSignalingUpdateTime() {
        // The class timer starts only once class has begun.
        if (RoomSession.isClassBegin)
            mActionbar.starTimer();
    }

    private void acceptSignalingClassBegin(boolean inlist) {
        mTeacherVideo.hideTeacherJoinRoomState();
        mPagesView.classBegin();
        mActionbar.updateActionbarState(true, true, false, true, true);
        // When release-before-class is off, a student who is not publishing loses the preview
        // shown before class.
        if (!RoomControler.isReleasedBeforeClass()) {
            unPlaySelfAfterClassBegin();
        }
        // Leaving any full-screen board and relaying the tiles happens before videos are published
        // after class starts.
        setWhiteBoradNarrow(false);
        SetRoomInfor.getInstance().publishVideoAfterClass();
        if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
            //give the teacher draw permission
            YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, Msg_ToID_Type.__all.name(), "candraw", true);
            mDrawView.setVisibility(View.VISIBLE);
        }
    }

    private void acceptSignalingCancelFullScreen() {
        isZoom = false;
        setWhiteBoradNarrow(false);
    }

    private void acceptSignalingCancelEveryoneBanChat(long ts) {
        // Same time rule as acceptSignalingEveryoneBanChat; only the tip text and the chat state
        // are reversed.
        String ds = TextUtils.isEmpty(RoomVariable.path) ? System.currentTimeMillis() + "" : ts + "";

        final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String timeString = formatter.format(new Date(Long.parseLong(ds)));
        RoomSession.messages.add(new MessageBean.MessageItemForTips(timeString, true, getStrings(R.string.chat_prompt_no)));
        mChatView.NotifyMessages();

        RoomUser user = YSRoomInterface.getInstance().getMySelf();
        if (user != null && user.role != RoomUser.ROLE_TYPE_TEACHER) {
            mChatView.disableChat(false);
        }
    }

    private void acceptSignalingClassOver() {
        // Network state and timer stop and the draw tools hide. The room is left unless the room
        // is set to keep users after class.
        mActionbar.setNetState(false);
        mActionbar.updateActionbarState(true, false, false, false, false);
        if (mActionbar != null) {
            mActionbar.stopTimer();
        }
        mDrawView.showTools(false);
        if (!RoomControler.isNotLeaveAfterClass()) {
            YSRoomInterface.getInstance().leaveRoom();
        }
    }

    /**
     * VIDEO STATE CHANGED
     */
    @Override
    public void onUserVideoStatus(String id, int videostate) {
        RoomUser user = YSRoomInterface.getInstance().getUser(id);
        if (user == null) return;
        // A positive state plays video with the same role filter as onUserAudioStatus, except that
        // a local student under that filter gets no video at all from users other than itself and
        // the teacher. Zero or less stops the video.
        if (videostate > 0) {
            if (RoomControler.isOnlyShowTeachersAndVideos() && YSRoomInterface.getInstance().getMySelf().role != 4) {
                if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_STUDENT) {
                    if (id.equals(YSRoomInterface.getInstance().getMySelf().peerId) || user.role == RoomUser.ROLE_TYPE_TEACHER) {
                        doPlayVideo(user);
                    }
                } else {
                    doPlayVideo(user);
                }
            } else {
                doPlayVideo(user);
            }
        } else {
            doUnPlayVideo(user);
        }
    }

    /**
     * chang video item state
     *
     * @param user room user
     */
    private void changeVideoItemState(RoomUser user, YSVideoView itemview) {
        itemview.setPeerId(user.peerId);
        // A user who is not publishing resets the tile to its placeholder and clears its peer id.
        if (user.getPublishState() == RoomUser.PUBLISH_STATE_NONE) {
            initVideoItemWidget(user.role, itemview);
        } else {
            // The pen color is applied only when the user can draw and has a color set.
            String primaryColor = (String) user.properties.get("primaryColor");
            if (!TextUtils.isEmpty(primaryColor) && Tools.isTrue(user.properties.get("candraw"))) {
                itemview.setPenColor(primaryColor);
            }
            itemview.setName(user.nickName);
            // The mic icon is off for states 2 and 4 or when the user's audio is disabled or
            // missing, and on for states 1 and 3.
            if (user.disableaudio || !user.hasAudio || user.getPublishState() == 2 || user.getPublishState() == RoomUser.PUBLISH_STATE_MUTE_ALL) {
                itemview.openMic(false);
            } else if (user.getPublishState() == RoomUser.PUBLISH_STATE_AUDIOONLY || user.getPublishState() == RoomUser.PUBLISH_STATE_BOTH) {
                itemview.openMic(true);
            }

            if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
                if (user.properties.containsKey("giftnumber")) {
                    // "giftnumber" can arrive as Integer or Long; both are widened to long before
                    // display. A missing key shows 0.
                    itemview.setGift(String.valueOf(user.properties.get("giftnumber") instanceof Integer ? (long) ((int) user.properties.get("giftnumber")) : (long) user.properties.get("giftnumber")));
                } else {
                    itemview.setGift(String.valueOf(0));
                }
            }

            if (user.canDraw) {
                itemview.setPenVisibility(View.VISIBLE);
            } else {
                itemview.setPenVisibility(View.GONE);
            }
            if (user.disablevideo || !user.hasVideo) {
                itemview.showClassNoCamera();
            } else {
                // Video plays only for publish states 2 and 3, and only while nothing is shared.
                // Otherwise the camera-closed placeholder is shown.
                if (user.getPublishState() > 1 && user.getPublishState() < 4 && !RoomSession.isPublishMp4 && !RoomSession.isShareFile && !RoomSession.isShareScreen) {
                    itemview.playVideo(user.peerId);
                    itemview.hidePlaceHolder();
                } else {
                    itemview.showClassCameraClose();
                }
            }
        }
        // Tile content affects the active layout. For example, split sizing depends on whether the
        // student publishes, so split or picture-in-picture is re-applied after every update.
        if (mStuVideo.isSplitScreen() || mTeacherVideo.isSplitScreen()) {
            doLayoutSplit();
        } else {
            if (isPipLayout) {
                doLayoutPIP(mStuVideo, mTeacherVideo);
            }
        }
    }

    private void initVideoItemWidget(int role, YSVideoView itemView) {
        // The stream is stopped while the tile still knows its peer id. After setPeerId("") the id
        // is gone.
        YSRoomInterface.getInstance().unPlayVideo(itemView.getPeerId());
        itemView.setPeerId("");
        itemView.hideName();
        itemView.hideGift();
        itemView.hideVolume();
        itemView.setPenVisibility(View.GONE);
        if (role == RoomUser.ROLE_TYPE_TEACHER) {
            itemView.showClassTeacherPlaceHolder();
        } else if (role == RoomUser.ROLE_TYPE_STUDENT) {
            itemView.showClassStuPlaceHolder();
        }
    }

    /**
     * ready for play video
     *
     * @param user
     */
    private void doPlayVideo(RoomUser user) {
        if (user == null) {
            return;
        }
        // Users who are neither teacher nor student are ignored.
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            changeVideoItemState(user, mTeacherVideo);
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            changeVideoItemState(user, mStuVideo);
        }
    }

    /**
     * ready for unplay video
     *
     * @param user
     */
    private void doUnPlayVideo(RoomUser user) {
        if (user == null) {
            return;
        }
        // The stream is stopped before the refresh; changeVideoItemState then shows the tile's
        // placeholder or closed-camera state.
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            YSRoomInterface.getInstance().unPlayVideo(user.peerId);
            changeVideoItemState(user, mTeacherVideo);
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            YSRoomInterface.getInstance().unPlayVideo(user.peerId);
            changeVideoItemState(user, mStuVideo);
        }
    }

    private void setPaintColor(RoomUser user) {
        // Nothing changes unless the user can draw and a color is set.
        if (!Tools.isTrue(user.properties.get("candraw"))) {
            return;
        }
        String color = (String) user.properties.get("primaryColor");
        if (TextUtils.isEmpty(color)) {
            return;
        }
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            mTeacherVideo.setPenColor(color);
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            // A non-publishing student's tile is empty, so no color is set on it. A local
            // student's draw-tool color is also updated.
            if (user.publishState == RoomUser.PUBLISH_STATE_NONE) {
                return;
            }
            mStuVideo.setPenColor(color);
            if (user.peerId.equals(YSRoomInterface.getInstance().getMySelf().peerId)) {
                mDrawView.setToolPenColor();
            }
        }

    }

    @Override
    public void onUserPropertyChanged(final RoomUser user, Map<String, Object> map, String operatorId) {
        // A null or empty map, or a null user, is ignored.
        if (map == null || map.size() <= 0 || user == null) {
            return;
        }

        // Every changed key is handled in the map's iteration order. Unknown keys are skipped.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            switch (entry.getKey()) {
                case "hasvideo":
                    // "hasvideo" from any non-teacher refreshes the student tile.
                    changeVideoItemState(user, user.role == RoomUser.ROLE_TYPE_TEACHER ? mTeacherVideo : mStuVideo);
                    break;
                case "candraw":
                    changerDrawpermissions(user, entry.getValue());
                    break;
                case "disablechat":
                    changerUserChatState(user, entry.getValue());
                    break;
                case "primaryColor":
                    setPaintColor(user);
                    break;
                case "giftnumber":
                    changerUserGitNumber(user, operatorId);
                    break;
                case "publishstate":
                    changerPublihState(user);
                    break;
                case "volume":
                    changerUserVolume(user, entry.getValue());
                    break;
                case "isInBackGround":
                    changerInBackGround(user);
                    break;
            }

        }
    }

    private void changerUserChatState(RoomUser user, Object value) {
        // The new state is read from the user's stored properties, not from the passed value.
        boolean disablechat = Tools.isTrue(user.properties.get("disablechat"));
        // Only the local user gets a chat tip and has input enabled or disabled. The teacher's
        // user list is refreshed for everyone.
        if (YSRoomInterface.getInstance().getMySelf().peerId.equals(user.peerId)) {
            final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            String timeString = formatter.format(new Date(System.currentTimeMillis()));
            if (disablechat) {
                RoomSession.messages.add(new MessageBean.MessageItemForTips(timeString, true, getStrings(R.string.ys_disable_chat_hint)));
            } else {
                RoomSession.messages.add(new MessageBean.MessageItemForTips(timeString, true, getStrings(R.string.ys_able_chat_hint)));
            }
            mChatView.NotifyMessages();
            mChatView.disableChat(disablechat);
        }
        mActionbar.refreshList();
    }

    private void changerInBackGround(RoomUser user) {
        boolean isGround = Tools.isTrue(user.properties.get("isInBackGround"));
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            if (isGround) {
                mTeacherVideo.setHome(getStrings(R.string.ys_click_home));
            } else {
                mTeacherVideo.hideHome();
            }
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            // A non-publishing student has an empty tile, so the home hint is not shown for them.
            if (user.publishState == RoomUser.PUBLISH_STATE_NONE)
                return;
            if (isGround) {
                mStuVideo.setHome(getStrings(R.string.ys_click_home));
            } else {
                mStuVideo.hideHome();
            }
        }
    }

    private void changerUserVolume(RoomUser user, Object value) {
        int volume = 0;
        // A value that is not a Number sets volume 0.
        if (value instanceof Number) {
            volume = ((Number) value).intValue();
        }
        // Only the local user's volume is applied, to the voice-call stream, with flags 0 so no
        // system UI appears.
        if (user.peerId.equals(YSRoomInterface.getInstance().getMySelf().peerId)) {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
        }
    }

    private void changerDrawpermissions(RoomUser user, Object value) {
        boolean candraw = Tools.isTrue(value);
        // For the local user, permission also toggles the draw toolbar and the photo-upload
        // button. Gaining permission sets the pen color first.
        if (user.peerId.equals(YSRoomInterface.getInstance().getMySelf().peerId)) {
            if (candraw) {
                SetRoomInfor.getInstance().setUserPenColor(user);
                mDrawView.showTools(true);
            } else {
                mDrawView.showTools(false);
            }
            mActionbar.updateUnloadPhotoState();
        }

        // The pen icon on the matching tile follows the permission for every user.
        if (candraw) {
            if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                mTeacherVideo.setPenVisibility(View.VISIBLE);
            } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
                mStuVideo.setPenVisibility(View.VISIBLE);
            }
        } else {
            if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                mTeacherVideo.setPenVisibility(View.GONE);
            } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
                mStuVideo.setPenVisibility(View.GONE);
            }
        }
    }

    private void changerUserGitNumber(RoomUser user, String senderId) {
        if (user.properties.containsKey("giftnumber")) {
            Object contribute = user.properties.get("giftnumber");
            long contributeNum;
            if (contribute instanceof Integer) {
                contributeNum = (int) contribute;
            } else {
                contributeNum = (long) contribute;
            }
            // The count goes to the student tile only when it shows someone.
            if (!TextUtils.isEmpty(mStuVideo.getPeerId())) {
                mStuVideo.setGift(String.valueOf(contributeNum));
            }
            RoomUser sender = YSRoomInterface.getInstance().getUser(senderId);
            // A trophy sound and animation play only when the sender is not a student (a sender no
            // longer in the room included). Otherwise only the count is updated.
            if (sender == null || sender.role != RoomUser.ROLE_TYPE_STUDENT) {
                // give trophy
                SoundPlayUtils.getInstance().playTrophyAudio(this);
                AnimationUtil.getInstance(this).sendGiftAnim(mRootView, mStuVideo.getTvGift(), mSurfaceVideoWidth, mSurfaceVideoHeight);
            }
        } else {
            mStuVideo.setGift("" + 0);
        }
    }

    /**
     * The action bar is refreshed for every change. A user who stops publishing has audio stopped,
     * which also resets their tile. Mute-all refreshes the tile. Other states change no tile here.
     */
    private void changerPublihState(RoomUser user) {
        mActionbar.updateCameraState();
        mActionbar.updateMicState();
        mActionbar.refreshList();
        if (user.getPublishState() == RoomUser.PUBLISH_STATE_NONE) {
            doUnPlayAudio(user);
        } else if (user.getPublishState() == RoomUser.PUBLISH_STATE_MUTE_ALL) {
            doPlayVideo(user);
        }
    }

    @Override
    public void onUserLeft(RoomUser user) {
        // The hidden chat panel's button shows the new-message image when someone leaves.
        if (mChatView.getVisibility() != View.VISIBLE) {
            mIVchatClick.setImageResource(R.mipmap.ys_chat_close_new);
            mChatView.NotifyMessages();
        }

        if (user.role == RoomUser.ROLE_TYPE_TEACHER && mTeacherVideo != null) {
            // An empty teacher tile drops the teacher-joined hint. A tile showing the leaving user
            // is reset to its placeholder.
            if (TextUtils.isEmpty(mTeacherVideo.getPeerId()) || mTeacherVideo.getPeerId().equals("")) {
                mTeacherVideo.hideTeacherJoinRoomState();
            }
            if (user.peerId.equals(mTeacherVideo.getPeerId())) {
                initVideoItemWidget(user.role, mTeacherVideo);
            }
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
            if (user.peerId.equals(mStuVideo.getPeerId())) {
                initVideoItemWidget(user.role, mStuVideo);
            }
        }
        refreshList();
    }

    @Override
    public void onUserJoined(RoomUser user, boolean isInList) {
        // Before class, a teacher joining shows the joined hint on the teacher tile, building the
        // tiles first if a release left them null.
        if (user.role == RoomUser.ROLE_TYPE_TEACHER && !RoomSession.isClassBegin) {
            if (mTeacherVideo == null) {
                initVideoItem();
            }
            mTeacherVideo.showClassTeacherJoinRoomState();
        }
        // Users already in the list on entry do not light the new-message button.
        if (mChatView.getVisibility() != View.VISIBLE && !isInList) {
            mIVchatClick.setImageResource(R.mipmap.ys_chat_close_new);
            mChatView.NotifyMessages();
        }
        refreshList();
    }

    private void refreshList() {
        // Only the teacher's action bar shows a user list.
        if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
            mActionbar.refreshList();
        }
    }

    @Override
    public void onRoomJoin() {
        // Tiles released on a lost connection are rebuilt here, and the default layout is applied
        // before the loading view is hidden.
        initVideoItem();
        PhotoUploadPpWindow.getInstance().setPhotoUploadListener(this);
        SoundPlayUtils.getInstance().initTroPhySound(this);
        YSRoomInterface.getInstance().setInBackGround(false);
        doLayoutDefault();
        setViewState();
    }

    private void setViewState() {
        mLoadingView.hide();
        //when joined, reset the action bar state
        mActionbar.updateActionbarState(true, false, false, false, false);
    }

    @Override
    public void onRoomLeave() {
        // The room is destroyed and unregistered before finish. onDestroy then runs
        // releaseResources again, and its null checks skip what was already released.
        releaseResources();
        YSRoomInterface.getInstance().destroy();
        YSRoomInterface.getInstance().registerRoomObserver(null);
        RoomDeviceSet.closeSpeaker(this);
        finish();
    }

    @Override
    public void onConnectionLost() {
        // The loading view stays up and the tiles are released; the next onRoomJoin rebuilds them.
        super.onConnectionLost();
        mLoadingView.show();
        if (mPagesView != null) {
            mPagesView.resetLargeOrSmallView();
        }
        releaseResources();
    }

    @Override
    public void onVideoStatsReport(String peerId, YSVideoStatsReport report) {
        // Only the local user's own stats update the network indicator.
        if (YSRoomInterface.getInstance().getMySelf().peerId.equals(peerId)) {
            mActionbar.setNetState(true);
            mActionbar.setNet(report);
        }
    }

    @Override
    public void onError(int error, String message) {
        // Error 10002 releases everything and closes the activity. Error 10005 sets the local
        // "udpstate" property to 2 on the UI thread.
        if (10002 == error) {
            releaseResources();
            finish();
        } else if (error == 10005) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, Msg_ToID_Type.__all.name(), "udpstate", 2);
                }
            });
        }
    }

    @Override
    public void onFirstVideoFrame(String peerId, int width, int height, int code) {
        // Only code 103 hides the video fragment's loading indicator.
        if (videofragment != null && code == 103) {
            videofragment.hideLaoding();
        }
    }

    @Override
    public void onInfo(int code, String message) {
        super.onInfo(code, message);
        // Code 1506 replays the local preview when class has not begun.
        if (code == 1506) {
            if (!RoomSession.isClassBegin) {
                playSelfBeforeClassBegin();
            }
        }
    }

    @Override
    public void cameraClickListener(int type) {
        this.mSelectImageType = type;
        // The local camera is paused at most once before the system camera opens. isBackApp is set
        // so the return through onStart broadcasts "isInBackGround" false.
        if (!isPauseLocalVideo) {
            YSRoomInterface.getInstance().pauseLocalCamera();
            isPauseLocalVideo = !isPauseLocalVideo;
        }
        isOpenCamera = true;
        isBackApp = true;
        PhotoUtils.openCamera(this);
    }

    @Override
    public void photoClickListener(int type) {
        this.mSelectImageType = type;
        // Opening the album is also treated as going to the background.
        isBackApp = true;
        PhotoUtils.openAlbum(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result always resumes the paused camera and clears isOpenCamera, even when
        // cancelled. The photo is uploaded only on RESULT_OK.
        if (requestCode == PhotoUtils.PHOTO_REQUEST_CAREMA) {
            if (isPauseLocalVideo) {
                YSRoomInterface.getInstance().resumeLocalCamera();
                isPauseLocalVideo = !isPauseLocalVideo;
            }
            isOpenCamera = false;
            if (resultCode == RESULT_OK) {
                PhotoUtils.uploadCaremaImage(null, this, requestCode, data);
            }
        } else if (requestCode == PhotoUtils.ALBUM_IMAGE && resultCode == RESULT_OK) {
            PhotoUtils.uploadAlbumImage(this, data, mSelectImageType);
        }
    }

    @Override
    public void onClick(View v) {
        // Opening shows the open image and slides the panel in. Closing shows the plain closed
        // image, which also clears the new-message image.
        if (v.getId() == R.id.chat_cliclk) {
            isChatShown = !isChatShown;
            if (isChatShown) {
                mIVchatClick.setImageResource(R.mipmap.ys_chat_open);
                mChatView.setVisibility(View.VISIBLE);
                mChatView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.ys_chat_button_show_anim));
            } else {
                mIVchatClick.setImageResource(R.mipmap.ys_chat_close);
                AnimationUtil.getInstance(this).hideViewAniamtion(mChatView, this);
            }
        }
    }

    @Override
    public void onChatListImageClick(final String url) {
        //initialize bigger image show which is onclicked in chatList
        if (mFullScreenImageView == null) {
            // One viewer is created lazily and reused for every image tapped in the chat list.
            mFullScreenImageView = new FullScreenImageView(this, mRootView);
        }
        mFullScreenImageView.show(url);
    }

    /**
     * Set through isShow by the answer popup. While true, dispatchTouchEvent returns false, so no
     * view in the activity gets touches.
     */
    private boolean PopState;

    @Override
    public void isShow(boolean isShow) {
        this.PopState = isShow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (PopState) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onKeyBoardHeight(int keyBoardHeight) {
        super.onKeyBoardHeight(keyBoardHeight);
        mChatView.setKeyBoardHeight(keyBoardHeight);
    }

    /**
     * layout for picture in picture
     *
     * @param min
     * @param max
     */
    private void doLayoutPIP(YSVideoView min, YSVideoView max) {
        YSToolsPopupWindow.getInstance().dismiss();
        // The whole width is split 3:2 between board and video column. For example, 2400 gives a
        // 1440 board and a 960 column, with the large tile filling the column in fit mode.
        isPipLayout = true;
        int allVideoWidth = mWebContainerWidth + mVideoContainerWidth;
        int whiteWidth = allVideoWidth * 3 / 5;
        doLayoutWebContainer(whiteWidth, mContainerHeight);
        setWhiteBoradSize(whiteWidth, mContainerHeight);

        int containerWidth = allVideoWidth * 2 / 5;
        doLayoutVideoContainer(containerWidth, mContainerHeight);
        if (max != null) {
            moveVideo(max, mRlVideo);
            max.resetRetractAnim();
            max.setRetractVisibility(View.GONE);
            RelativeLayout.LayoutParams paramsLiveRoomMain = (RelativeLayout.LayoutParams) max.getLayoutParams();
            paramsLiveRoomMain.width = containerWidth;
            paramsLiveRoomMain.height = LinearLayout.LayoutParams.MATCH_PARENT;
            paramsLiveRoomMain.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            paramsLiveRoomMain.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsLiveRoomMain.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsLiveRoomMain.addRule(RelativeLayout.CENTER_IN_PARENT);
            max.setLayoutParams(paramsLiveRoomMain);
            max.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            max.setZOrderOnTop(false);
            max.setZOrderMediaOverlay(false);
        }
        if (min != null) {
            ((RelativeLayout) min.getParent()).removeView(min);
            mRlVideo.addView(min, mRlVideo.getChildCount());
            min.setRetractVisibility(View.VISIBLE);

            // The small tile is a seventh of the screen width plus a strip of height / 3.2. For
            // example, width 2400 and 4:3 give 342 wide, 342 * 3 / 4 = 256 high and 342 + 80 = 422
            // total, placed top-right and above the other surface.
            int width = mScreenValueWidth / 7;
            RelativeLayout.LayoutParams pramas = (RelativeLayout.LayoutParams) min.getLayoutParams();
            int height = width * hid_ratio / wid_ratio;
            pramas.height = height;
            double width1 = height / 3.2;
            pramas.width = (int) (width1 + width);
            pramas.removeRule(RelativeLayout.CENTER_IN_PARENT);
            pramas.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pramas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pramas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            min.setLayoutParams(pramas);
            min.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            min.setZOrderOnTop(true);
            min.setZOrderMediaOverlay(true);
        }
    }

    /**
     * split layout: the videos take the whole width
     */
    private void doLayoutSplit() {
        YSToolsPopupWindow.getInstance().dismiss();
        int allVideoWidth = mWebContainerWidth + mVideoContainerWidth;
        // The board gets zero width and the column takes the whole width.
        doLayoutWebContainer(0, mContainerHeight);
        doLayoutVideoContainer(allVideoWidth, mContainerHeight);
        moveVideo(mTeacherVideo, mRlVideo);
        moveVideo(mStuVideo, mRlVideo);
        String peerId = mStuVideo.getPeerId();
        RoomUser student = YSRoomInterface.getInstance().getUser(peerId);
        // The student counts as publishing when its user exists and publishState > 0; only then
        // are there two tiles side by side.
        boolean isPub = student == null ? false : student.publishState > 0;
        mTeacherVideo.setSplitScreen(true);
        mTeacherVideo.resetRetractAnim();
        mTeacherVideo.setRetractVisibility(View.GONE);
        // For example, width 2400 with 6 px padding and a publishing student gives (2400 - 12) / 2
        // = 1194 per tile, 895 high at 4:3. Without a student the teacher takes all 2388 in fit
        // mode and the student tile is 0 x 0.
        int videoWidth = (allVideoWidth - mVideoLeftOrRightSize * 2) / (isPub ? 2 : 1);
        int videoHeight = videoWidth * hid_ratio / wid_ratio;
        RelativeLayout.LayoutParams paramsLiveRoomMin = (RelativeLayout.LayoutParams) mTeacherVideo.getLayoutParams();
        paramsLiveRoomMin.width = videoWidth;
        paramsLiveRoomMin.height = videoHeight;
        paramsLiveRoomMin.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsLiveRoomMin.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsLiveRoomMin.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsLiveRoomMin.addRule(RelativeLayout.CENTER_IN_PARENT);
        paramsLiveRoomMin.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mTeacherVideo.setLayoutParams(paramsLiveRoomMin);
        mTeacherVideo.setScalingType(isPub ? RendererCommon.ScalingType.SCALE_ASPECT_FILL : RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        mTeacherVideo.setRetractVisibility(View.GONE);

        mStuVideo.setSplitScreen(true);
        mStuVideo.resetRetractAnim();
        mStuVideo.setRetractVisibility(View.GONE);
        int maxVideoWidth = isPub ? videoWidth : 0;
        int maxVideoHeight = maxVideoWidth * hid_ratio / wid_ratio;

        RelativeLayout.LayoutParams paramsLiveRoomMax = (RelativeLayout.LayoutParams) mStuVideo.getLayoutParams();
        paramsLiveRoomMax.width = maxVideoWidth;
        paramsLiveRoomMax.height = maxVideoHeight;
        paramsLiveRoomMax.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsLiveRoomMax.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsLiveRoomMax.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsLiveRoomMax.addRule(RelativeLayout.CENTER_IN_PARENT);
        paramsLiveRoomMax.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mStuVideo.setLayoutParams(paramsLiveRoomMax);
        mStuVideo.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        mStuVideo.setRetractVisibility(View.GONE);
    }

    private void doLayoutVideoContainer(int channelWidth, int channelHeight) {
        // The column's parent is a LinearLayout, so its params are cast to
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams paramsContainer = (LinearLayout.LayoutParams) mRlVideo.getLayoutParams();
        paramsContainer.width = channelWidth;
        paramsContainer.height = channelHeight;
        mRlVideo.setLayoutParams(paramsContainer);
    }

    private void doLayoutWebContainer(int containerWidth, int containerHeight, int leftMargin) {
        LinearLayout.LayoutParams paramsContainer = (LinearLayout.LayoutParams) mRlWebContainer.getLayoutParams();
        paramsContainer.width = containerWidth;
        paramsContainer.height = containerHeight;
        // A margin is written only when non-zero, so the two-argument overload keeps whatever left
        // margin was set before.
        if (leftMargin != 0) paramsContainer.leftMargin = leftMargin;
        mRlWebContainer.setLayoutParams(paramsContainer);
    }

    private void doLayoutWebContainer(int containerWidth, int containerHeight) {
        doLayoutWebContainer(containerWidth, containerHeight, 0);
    }

    @Override
    public void onWidgetClick(int clickType) {
        // 1001 opens the answer popup unless another teacher has taken it, 1002 the camera, and
        // 1003 the album, both with type 102. Every click then dismisses the tools popup.
        switch (clickType) {
            case 1001:
                if (!disableAnswerClick)
                    Answer2PopupWindow.getInstance().show();
                YSToolsPopupWindow.getInstance().dismiss();
                break;
            case 1002:
                cameraClickListener(102);
                break;
            case 1003:
                photoClickListener(102);
                break;
        }
        YSToolsPopupWindow.getInstance().onDissOfPopupWindow();
    }
}
