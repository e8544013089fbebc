/*
 * Runs a one-to-many classroom screen: room callbacks (users joining and leaving, property
 * changes, audio and video status, signalling messages published or deleted) create, refresh, move
 * and remove YSVideoView tiles, and the whiteboard fragment is sized around them. Tiles live in
 * videoItems keyed by peer id, and do1vsnStudentVideoLayout re-sorts them into movedVideoItems and
 * notMoveVideoItems on each change; whether notMoveVideoItems is empty decides if the top strip
 * shows and how tall the whiteboard is. roomLayoutState (0 or 3) and isZoom choose between strip
 * plus whiteboard, a free video-only layout and a full-screen whiteboard, and setWhiteBoardSize
 * reads isZoom, so it must be set before any resize. Shared video, screen and file streams swap
 * fragments into video_container, and releaseResources returns layout and tile state to start
 * values on leave, connection loss, error 10002 and destroy.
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
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.daldatia.R;
import com.daldatia.adapter.MessagesAdapter;
import com.daldatia.base.BaseActivity_YS;
import com.daldatia.bean.MessageBean;
import com.daldatia.bean.MoveVideoInfo;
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
import com.daldatia.manage.SendingSignalling;
import com.daldatia.manage.SetRoomInfor;
import com.daldatia.popupwindow.Answer2PopupWindow;
import com.daldatia.popupwindow.PhotoUploadPpWindow;
import com.daldatia.utils.AnimationUtil;
import com.daldatia.utils.LayoutZoomOrIn;
import com.daldatia.utils.OneToManyFreeLayoutUtil;
import com.daldatia.utils.OnetoManyLayoutUtil;
import com.daldatia.utils.PhotoUtils;
import com.daldatia.utils.SoundPlayUtils;
import com.daldatia.utils.Tools;
import com.daldatia.utils.VideoTtemLayoutUtils;
import com.daldatia.utils.VideoTtemTouchEvent;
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
import com.belbezo.manage.WhiteBoradManager;
import com.belbezo.utils.ScreenUtils;
import com.belbezo.viewUi.DownloadProgressView;
import com.yswebrtc.RendererCommon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the chat button listener, whiteboard state callback, chat image and upload
 * listener, chat listener, answer popup interface and widget click listener, so all of these
 * events arrive at this one instance.
 */
public class OneToManyActivity extends BaseActivity_YS
        implements View.OnClickListener, IWBStateCallBack,
                    MessagesAdapter.OnChatListImageClickListener, UploadPhotoListener,
                    YSChatView.OnChatListener, Answer2PopupWindow.PopShowInterface,
                    OnYSWidgetClickListener{
    private RelativeLayout mRootView;
    private YSPagesView mPagesView;
    private YSDrawView mDrawView;
    private RelativeLayout rel_students;
    private FrameLayout video_container;
    private YSActionbar mActionbar;
    private VideoFragment videofragment;
    private View v_students;
    private RelativeLayout rel_wb_container;
    private WBFragment wbFragment;
    private MovieFragment movieFragment;
    private ScreenFragment screenFragment;
    private YSSmileLoading mLoadingView;
    private DownloadProgressView mDownloadProgressView;

    /**
     * Maps a peer id to its tile. Tiles are added only by do1vsnPlayVideo, and each removal shown
     * here also removes the view from rel_students, so the map and the container hold the same
     * tiles.
     */
    private Map<String, YSVideoView> videoItems = new HashMap<>();
    /**
     * Rebuilt by do1vsnStudentVideoLayout; when it is empty the strip is hidden, the whiteboard
     * starts at the top, and drag and zoom code use a vertical offset of 0 instead of the strip
     * height.
     */
    private ArrayList<YSVideoView> notMoveVideoItems = new ArrayList<>();
    /**
     * Holds tiles that are dragged out of the strip or shown split-screen; setmoveVideoItems lays
     * out the split-screen ones inside the whiteboard area.
     */
    private ArrayList<YSVideoView> movedVideoItems = new ArrayList<>();
    /**
     * Holds drag positions that arrived from message history (inList) for peers whose tile may not
     * exist yet; do1vsnPlayVideo applies and removes an entry when the tile is built, and user
     * leave, double-click and recovery clear it.
     */
    private Map<String, MoveVideoInfo> stuMoveInfoMap = new HashMap<>();

    /**
     * True while the whiteboard is full screen; doPlayVideo and changeVideoState do nothing while
     * it is set, and setWhiteBoardSize gives the whole screen to the whiteboard.
     */
    private boolean isZoom = false;
    /**
     * Size of one strip tile, set by setViewSize; also passed to the touch handler, the zoom
     * helper and the gift animation.
     */
    private int printHeight, printWidth;
    /**
     * Set when the activity really goes to the background or when the camera or album is opened;
     * onStart broadcasts isInBackGround false only when it is set, then clears it.
     */
    private boolean isBackApp = false;
    /**
     * True from pausing the local camera in cameraClickListener until onActivityResult resumes it,
     * so the camera is paused and resumed once each.
     */
    private boolean isPauseLocalVideo = false;
    /**
     * Once the user skips the download view, progress callbacks no longer bring it back until
     * releaseResources clears the flag.
     */
    private boolean isJumpOver = false;
    private YSMp3Controller mMp3Controller;
    private ImageView mMp3;
    /**
     * Current layout chosen through toSwitch: 3 uses the free video layout, any other value the
     * strip plus whiteboard.
     */
    int roomLayoutState = 0;
    private YSChatView mChatView;
    private ImageView mIVchatClick;
    /**
     * While PopState is true dispatchTouchEvent drops every touch; disableAnswerClick keeps widget
     * 1001 from opening the answer popup while another user holds the answer.
     */
    private boolean PopState, disableAnswerClick;
    private boolean isChatShown = false;
    private FullScreenImageView mFullScreenImageView;

    /**
     * Canvas size last computed by setWhiteBoardCanvasSize and handed to the whiteboard config.
     */
    int WhiteBoardheight, WhiteBoardwidth;
    /**
     * Last scale and ratio from documentInfor; a new document message resizes the whiteboard only
     * when one of them differs from these.
     */
    int frontScale = 1;
    double frontIrregular = 1.777777777777777;
    @Override
    public int setLayoutResourceID() {
        return R.layout.activity_many_ys;
    }
    @Override
    public void initUI() {
        mRootView        = findViewById(R.id.root_view);
        mPagesView       = findViewById(R.id.ys_pages_view);
        mDrawView        = findViewById(R.id.ys_draw_view);
        mChatView        = findViewById(R.id.chat_layout);
        mDownloadProgressView      = findViewById(R.id.fl_downloadprogress);
        mActionbar       = findViewById(R.id.action_bar);
        rel_students     = findViewById(R.id.rel_students);
        v_students       = findViewById(R.id.v_student);
        rel_wb_container = findViewById(R.id.rel_wb_container);
        video_container  = findViewById(R.id.video_container);
        mIVchatClick     = findViewById(R.id.chat_cliclk);
        mLoadingView     = findViewById(R.id.loading);
        mMp3             = findViewById(R.id.ys_iv_home_mp3);
        mMp3Controller   = findViewById(R.id.ys_mp3_controller);
        mIVchatClick     .setOnClickListener(this);
        mChatView        .setOnChatListener(this);
        initData();
        bindListener();
        setViewSize();
    }

    @Override
    public void changeViewPostion() {
        if (mActionbar == null ||
                mDrawView == null ||
                mMp3 == null  ||
                mIVchatClick == null ||
                mMp3Controller == null)
            return;

        setViewSize();
        // The action bar is padded on both sides, the draw view only on the left; the buttons
        // below keep a 10 px base margin plus the notch, e.g. mNotchSize 80 gives a margin of 90.
        mActionbar.setPadding(mNotchSize, 0, mNotchSize, 0);
        mDrawView.setPadding(mNotchSize, 0, 0, 0);

        RelativeLayout.LayoutParams mp3Param = (RelativeLayout.LayoutParams)
                mMp3.getLayoutParams();
        mp3Param.leftMargin = 10 + mNotchSize;
        mMp3.setLayoutParams(mp3Param);

        RelativeLayout.LayoutParams chatParam = (RelativeLayout.LayoutParams)
                mIVchatClick.getLayoutParams();
        chatParam.rightMargin = 10 + mNotchSize;
        mIVchatClick.setLayoutParams(chatParam);

        RelativeLayout.LayoutParams contrlParam = (RelativeLayout.LayoutParams)
                mMp3Controller.getLayoutParams();
        contrlParam.rightMargin = 10 + mNotchSize;
        mMp3Controller.setLayoutParams(contrlParam);
    }

    private void setViewSize() {
        if (v_students == null)
            return;

        // Seven tiles share the width left after 64 px of spacing, in integer division. Example:
        // mScreenWidth 1920 gives 1856 / 7 = 265.
        printWidth = (mScreenWidth - 64) /(7);
        // Height follows the tile width in the hid_ratio to wid_ratio proportion, using integer
        // math; with width 265, wid_ratio 4 and hid_ratio 3 it is 795 / 4 = 198.
        printHeight = (printWidth * hid_ratio / wid_ratio);
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(0,0);
        // The strip spans the screen plus the notch and is 16 px taller than a tile, so 198 gives
        // 214; setWhiteBoardSize repeats this height to place the whiteboard below it.
        params.width = mScreenWidth + mNotchSize;
        params.height = (printHeight + 16);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        v_students.setLayoutParams(params);
    }

    private void initData(){
        // The whiteboard fragment comes from the config singleton and is added to wb_container
        // only if not already added, so a second call does not add it twice.
        wbFragment = WhiteBoradConfig.getsInstance().CreateWhiteBorad(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!wbFragment.isAdded()) {
            transaction.add(R.id.wb_container,wbFragment);
            transaction.commit();
        }
        // Posting runs after the first layout pass, when getHeight returns the measured height;
        // read at once it would still be 0.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                ScreenUtils.getInstance().setContentViewHeight(mRootView.getHeight());
            }
        });
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super drops the event for the whole window, so nothing
        // reacts to touches while the answer popup reports itself shown through isShow.
        if(PopState)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    private void bindListener(){
        // Hands this activity to the popup singletons, which call back into onWidgetClick, isShow
        // and the photo listener methods.
        Answer2PopupWindow.getInstance().init(this, this);
        YSToolsPopupWindow.getInstance().init(this);
        YSToolsPopupWindow.getInstance().setListener(this);
        PhotoUploadPpWindow.getInstance().setPhotoUploadListener(this);
        mActionbar.setListener(this);
        mDownloadProgressView.setJumpOverClieck(new DownloadProgressView.JumpOverClieck() {
            @Override
            public void jumpover() {
                // Marks the skip so later progress callbacks keep the view hidden, then tells
                // ProLoadingDoc to carry on.
                isJumpOver = true;
                ProLoadingDoc.getInstance().postYSsdk();
                mDownloadProgressView.setVisibility(View.GONE);
            }
        });
    }
    @Override
    protected void onStart() {
        // Only a ROLE_TYPE_STUDENT or ROLE_TYPE_TEACHER user in the room tells the SDK it is in
        // the foreground, and broadcasts isInBackGround false to everyone only after a real
        // background stay.
        if (YSRoomInterface.getInstance().getMySelf() != null && RoomSession.isInRoom) {
            if(YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_STUDENT
                    || YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER){
                YSRoomInterface.getInstance().setInBackGround(false);
                if (isBackApp) {
                    YSRoomInterface.getInstance().changeUserProperty(
                            YSRoomInterface.getInstance().getMySelf().peerId,
                            Msg_ToID_Type.__all.name(),
                            "isInBackGround",
                            false);
                }
            }
        }
        // Flags are cleared on every start, so the next onStop sets isBackApp afresh.
        isBackApp = false;
        isOpenCamera = false;
        super.onStart();
        // The loading view stays until the room is joined; onRoomJoin hides it as well.
        if(!RoomSession.isInRoom){
            mLoadingView.show();
        }else{
            mLoadingView.hide();
        }
    }
    @Override
    protected void onStop() {
        // Skipped while finishing, so leaving the room does not mark the user as in the
        // background; otherwise the SDK is told and, for students and teachers, the flag is
        // broadcast to all.
        if (!isFinishing()) {
            YSRoomInterface.getInstance().setInBackGround(true);
            if (!isBackApp)
                isBackApp = true;
            if (YSRoomInterface.getInstance().getMySelf() != null) {
                if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_STUDENT
                        || YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
                    YSRoomInterface.getInstance().changeUserProperty(
                            YSRoomInterface.getInstance().getMySelf().peerId,Msg_ToID_Type.__all.name(), "isInBackGround", true);
                }
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // After super, tiles and fragments are released, the sound helper is reset, the room
        // observer is removed and the speaker is closed.
        super.onDestroy();
        releaseResources();
        SoundPlayUtils.getInstance().resetInstance();
        YSRoomInterface.getInstance().registerRoomObserver(null);
        RoomDeviceSet.closeSpeaker(this);
    }

    private void doPlayVideo(String peerId) {
        // Creates or refreshes the tile for a peer; unknown peers are ignored.
        RoomUser roomUser = YSRoomInterface.getInstance().getUser(peerId);
        if (roomUser == null)
            return;

        // While the whiteboard is full screen or a video, screen or file share is on, no tile is
        // touched; setWhiteBoradNarrow and changeVideoState refresh tiles once these end.
        if (isZoom
                || RoomSession.isPublishMp4
                || RoomSession.isShareScreen
                || RoomSession.isShareFile)
            return;

        if (videoItems!=null && videoItems.size() > 0) {
            if (videoItems.containsKey(peerId)) {
                YSVideoView videoItem = videoItems.get(peerId);
                changeVideoItemState(videoItem);
            } else {
                do1vsnPlayVideo(roomUser);
            }
        } else {
            do1vsnPlayVideo(roomUser);
        }
    }

    /**
     * Applies a drag signal: top and left come from percentTop and percentLeft and are placed by
     * LayoutZoomOrIn. It returns false when the peer has no tile, yet the relayout at the end runs
     * in every case.
     */
    private boolean moveStudent(String peerId, float top, float left, boolean isDrag){
        boolean isSuccess = true;
        if(videoItems == null || videoItems.size() <= 0 || !videoItems.containsKey(peerId)){
            isSuccess = false;
        }else{
            YSVideoView videoItem = videoItems.get(peerId);
            if (videoItem != null) {
                if(isDrag){
                    // A tile leaving the strip starts playing its video when the user publishes in
                    // state BOTH, 2 or AUDIOONLY, unless it is already moved or is in the
                    // only-show-teachers-and-videos mode.
                    if(!videoItem.isMoved() && !videoItem.isOnlyShowTeachersAndVideos()){
                        RoomUser roomUser = YSRoomInterface.getInstance().getUser(peerId);
                        if ((roomUser.getPublishState() == RoomUser.PUBLISH_STATE_BOTH)
                                || (roomUser.getPublishState() == 2)
                                || (roomUser.getPublishState() == RoomUser.PUBLISH_STATE_AUDIOONLY)) {
                            videoItem.setSurfaceViewVisibility(View.VISIBLE);
                            videoItem.playVideo(peerId);
                        }
                    }
                    // The offset is read from notMoveVideoItems as it was at the last layout,
                    // before this tile leaves it; an empty strip gives 0, otherwise the strip
                    // height.
                    int rel_studentsY = 0;
                    if(notMoveVideoItems.size() == 0){
                        rel_studentsY = 0;
                    }else {
                        rel_studentsY = v_students.getHeight();
                    }
                    // The tile is flagged as moved and reset from large scale before it is placed,
                    // so the layout below counts it among the moved tiles.
                    videoItem.setMoved(isDrag);
                    videoItem.setVideoScaleToLarge(false);
                    LayoutZoomOrIn.layoutMouldVideo(videoItem, left, top, rel_studentsY, rel_students);
                }else if(videoItem.isMoved()){
                    videoItem.setMoved(false);
                    videoItem.setScaleY(1);
                    videoItem.setScaleX(1);
                    if(!videoItem.isOnlyShowTeachersAndVideos()){
                        YSRoomInterface.getInstance().unPlayAudio(videoItem.getPeerId());
                        videoItem.setSurfaceViewVisibility(View.GONE);
                    }
                }
            }
        }
        do1vsnStudentVideoLayout();
        return isSuccess;
    }

    private void do1vsnStudentUnPlayVideo(String peerId) {
        // Empty or null ids are ignored; otherwise the video stream is always stopped first.
        if (peerId == null || peerId.isEmpty())
            return;

        YSRoomInterface.getInstance().unPlayVideo(peerId);
        RoomUser roomUser = YSRoomInterface.getInstance().getUser(peerId);
        if (roomUser == null)
            return;

        if (videoItems != null && videoItems.size() > 0) {
            if (videoItems.containsKey(peerId)) {
                YSVideoView videoItem = videoItems.get(peerId);

                // The tile is removed only when the user no longer publishes anything, after
                // resetVideoitemMoved sends its move and split-screen reset; otherwise
                // changeCameraState refreshes it, which shows a camera placeholder.
                if (roomUser.getPublishState() == RoomUser.PUBLISH_STATE_NONE) {
                    resetVideoitemMoved(videoItem);
                    rel_students.removeView(videoItem);
                    videoItems.remove(peerId);
                    do1vsnStudentVideoLayout();
                } else {
                    changeCameraState(roomUser);
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_cliclk) {
            // Each click flips the flag; showing makes the chat visible with the show animation,
            // hiding is left to AnimationUtil with this activity passed in.
            isChatShown = !isChatShown;
            if(isChatShown){
                mIVchatClick.setImageResource(R.mipmap.ys_chat_close);
                mChatView.setVisibility(View.VISIBLE);
                mChatView.startAnimation(
                        AnimationUtils.loadAnimation(this, R.anim.ys_chat_button_show_anim));
            }else{
                AnimationUtil.getInstance(this).hideViewAniamtion(mChatView,this);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returning from the camera resumes the local camera paused in cameraClickListener
            // before anything else; the photo is uploaded only on RESULT_OK.
            case PhotoUtils.PHOTO_REQUEST_CAREMA:
                if (isPauseLocalVideo) {
                    YSRoomInterface.getInstance().resumeLocalCamera();
                    isPauseLocalVideo = !isPauseLocalVideo;
                }
                isOpenCamera = false;
                if (resultCode == RESULT_OK) {
                    PhotoUtils.uploadCaremaImage(null, this, requestCode, data);
                }
                break;
            // The album result is uploaded with the mSelectImageType stored by photoClickListener.
            case PhotoUtils.ALBUM_IMAGE:
                if (resultCode == RESULT_OK) {
                    PhotoUtils.uploadAlbumImage(this, data, mSelectImageType);
                }
                break;
            default:
                break;
        }
    }
    private void playSelfBeforeClassBegin() {
        RoomUser roomUser = YSRoomInterface.getInstance().getMySelf();
        // Users with role 4 or -1 never publish or show a tile here.
        if(roomUser.role == 4
                || roomUser.role == -1)
            return;
        // When the room allows publishing before class and the user is not yet publishing, the
        // user sets its own publishstate to 3 for everyone if a video slot is free; a teacher in
        // videoList keeps one extra slot free. Example: getMaxVideo 6 and 5 users listed: with a
        // teacher 5 < 5 fails and nothing is sent, without one 5 < 6 publishes.
        if (RoomControler.isReleasedBeforeClass()
                && roomUser.getPublishState() == RoomUser.PUBLISH_STATE_NONE) {
            if (RoomSession.videoList.size() < RoomInfo.getInstance().getMaxVideo()) {
                boolean hasTeacherInVideoList = false;
                for (RoomUser user : RoomSession.videoList) {
                    if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                        hasTeacherInVideoList = true;
                        break;
                    }
                }
                if (hasTeacherInVideoList) {
                    if (RoomSession.videoList.size() < (RoomInfo.getInstance().getMaxVideo() - 1)) {
                        YSRoomInterface.getInstance().changeUserProperty(
                                roomUser.peerId,
                                Msg_ToID_Type.__all.name(),
                                "publishstate",
                                3);
                    }
                } else {
                    YSRoomInterface.getInstance().changeUserProperty(
                            roomUser.peerId,
                            Msg_ToID_Type.__all.name(),
                            "publishstate",
                            3);
                }
            }
        } else {
            // Otherwise the user's own tile is shown directly through doPlayVideo.
            doPlayVideo(roomUser.peerId);
        }
    }
    /**
     * Builds a tile for the user, sets its state, registers it in videoItems, wires its click,
     * long click and touch handling, adds it to the strip and relays out.
     */
    private void do1vsnPlayVideo(RoomUser roomUser) {

        YSVideoView videoView = new YSVideoView(this);
        videoView.setPeerId(roomUser.peerId);
        videoView.setRole(roomUser.role);
        videoView.setName(roomUser.nickName);
        String pantColor = (String)roomUser.properties.get("primaryColor");
        // A pen color is shown only when the user has a non-empty primaryColor and candraw is
        // true.
        if(!TextUtils.isEmpty(pantColor) && Tools.isTrue(roomUser.properties.get("candraw"))){
            videoView.setPenColor(pantColor);
        }
        if(roomUser.role == RoomUser.ROLE_TYPE_TEACHER){
            videoView.hideGift();
        }else if(roomUser.properties.containsKey("giftnumber")){
            // giftnumber may be stored as Integer or Long, and the cast matches the stored type
            // before printing, e.g. 5 becomes "5"; a user without the key shows "0".
            String giftNumber = String.valueOf(roomUser.properties.get("giftnumber") instanceof Integer?
                    (int)roomUser.properties.get("giftnumber") : (long)roomUser.properties.get("giftnumber"));
            videoView.setGift(giftNumber);
        }else{
            videoView.setGift(String.valueOf(0));
        }
        // In room type 6 no tile shows a gift count, whatever the role.
        if(RoomInfo.getInstance().getRoomType() == 6){
            videoView.hideGift();
        }
        // State is applied before the tile is put in the map and added to the strip, so it never
        // appears with stale mic or camera icons.
        changeVideoItemState(videoView);
        videoItems.put(roomUser.peerId, videoView);

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = videoView.getPeerId();
                // Users with role 0 get a popup from clicking any tile, others only from their own.
                if(TextUtils.isEmpty(id) || YSRoomInterface.getInstance().getMySelf().role != RoomUser.ROLE_TYPE_TEACHER
                        && !id.equals(YSRoomInterface.getInstance().getMySelf().peerId)){
                    return;
                }
                RoomUser user = YSRoomInterface.getInstance().getUser(id);
                if(user == null){
                    return;
                }
                // A ROLE_TYPE_TEACHER user gets the self-control popup on its own tile and the
                // student-control popup on others, both told whether the tile is moved; other
                // users get their own popup only while publishing.
                if(YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER){
                    if(id.equals(YSRoomInterface.getInstance().getMySelf().peerId)){
                        YSToolsPopupWindow.getInstance().showTeacherControlSelfView(videoView, false, videoView.getPeerId(), videoView.isMoved());
                    }else{
                        YSToolsPopupWindow.getInstance().showTeacherControlStuView(videoView, false, videoView.getPeerId(), videoView.isMoved());
                    }
                }else{
                    if(YSRoomInterface.getInstance().getMySelf().publishState == RoomUser.PUBLISH_STATE_NONE){
                        return;
                    }
                    YSToolsPopupWindow.getInstance().showStuCanControlSelfView(videoView, false, videoView.getPeerId());
                }
            }
        });

        videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so Android still delivers the
                // click when the finger lifts.
                videoView.setCanMove(true);
                return false;
            }
        });
        // The touch handler gets 0 as its offset when the strip has no tiles, otherwise the strip
        // height, the same rule moveStudent uses.
        int yOffset = 0;
        if(notMoveVideoItems.size() == 0){
            yOffset = 0;
        }else{
            yOffset = v_students.getHeight();
        }
        VideoTtemTouchEvent.eventProcess(videoView, rel_students, v_students,
                rel_wb_container, printWidth, printHeight, this, yOffset,
                mActionbar.getHeight());
        rel_students.addView(videoView);
        do1vsnStudentVideoLayout();

        // A drag received from history before this tile existed is replayed now, then removed so
        // it is applied once.
        if(stuMoveInfoMap.containsKey(videoView.getPeerId()) && stuMoveInfoMap.get(videoView.getPeerId()) != null){
            MoveVideoInfo vdInfo = stuMoveInfoMap.get(videoView.getPeerId());
            moveStudent(videoView.getPeerId(), vdInfo.top, vdInfo.left, vdInfo.isDrag);
            stuMoveInfoMap.remove(videoView.getPeerId());
        }
    }
    private void unPlaySelfAfterClassBegin() {
        RoomUser roomUser = YSRoomInterface.getInstance().getMySelf();
        // Roles -1 and 4 are left alone, and so is a user publishing in state BOTH.
        if (roomUser.role == -1
                || roomUser.role == 4)
            return;

        if (roomUser.getPublishState() == RoomUser.PUBLISH_STATE_BOTH)
            return;

        // Stops the own video and drops the own tile without sending a move or split-screen reset.
        YSRoomInterface.getInstance().unPlayVideo(roomUser.peerId);

        if (videoItems != null && videoItems.size() > 0) {
            if (videoItems.containsKey(roomUser.peerId)) {
                YSVideoView videoItem = videoItems.get(roomUser.peerId);
                rel_students.removeView(videoItem);
                videoItems.remove(roomUser.peerId);
                do1vsnStudentVideoLayout();
            }
        }
    }
    private void removeMovieFragment() {
        // commitAllowingStateLoss lets the removal go through even after the state is saved. The
        // field is nulled whether or not the fragment was added, so the next share fetches one
        // through getInstance.
        if (movieFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            if(movieFragment.isAdded()){
                transaction.remove(movieFragment);
                transaction.commitAllowingStateLoss();
            }
            movieFragment = null;
        }
    }
    @Override
    public void onRoomDocChange() {
        // Document list changes refresh the action bar list.
        mActionbar.refreshList();
    }
    @Override
    public void onWhiteBoradZoom(boolean isFullScreen) {
        // isZoom is set on the calling thread before the UI work is posted, so doPlayVideo and
        // changeVideoState see the new value at once.
        isZoom = isFullScreen;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFullScreen) {
                    setWhiteBoradEnlarge(isFullScreen);
                }else{
                    setWhiteBoradNarrow(isFullScreen);
                }
            }
        });
    }
    private void removeScreenFragment() {
        if (screenFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            if(screenFragment.isAdded()){
                transaction.remove(screenFragment);
                transaction.commitAllowingStateLoss();
            }
            screenFragment = null;
        }
    }
    private void setWhiteBoradEnlarge(boolean isFullScreen){
        // Strip, tiles and action bar are hidden before sizing; setWhiteBoardSize relies on isZoom
        // already being true to give the whiteboard the full screen.
        v_students.setVisibility(View.GONE);
        rel_students.setVisibility(View.GONE);
        mActionbar.setVisibility(View.GONE);
        setWhiteBoardSize();
        setWhiteBoardCanvasSize();
        WhiteBoradConfig.getsInstance().Setscale();
        if(mPagesView != null)
            mPagesView.setFullScreen(isFullScreen);
        // The document is resized only once the whiteboard page has finished loading.
        if(wbFragment != null && WBSession.isPageFinish){
            WhiteBoradConfig.getsInstance().changeDocumentSize(PageType.fullScreen);
        }
    }
    private void setWhiteBoradNarrow(boolean isFullScreen){
        // Restores the strip, tiles and action bar, resizes with isZoom false, then replays the
        // tiles of videoList unless a share is on.
        v_students.setVisibility(View.VISIBLE);
        rel_students.setVisibility(View.VISIBLE);
        mActionbar.setVisibility(View.VISIBLE);
        setWhiteBoardSize();
        setWhiteBoardCanvasSize();
        WhiteBoradConfig.getsInstance().Setscale();
        if(mPagesView != null)
            mPagesView.setFullScreen(isFullScreen);
        rel_students.setVisibility(View.VISIBLE);
        mActionbar.setVisibility(View.VISIBLE);
        if (!RoomSession.isPublishMp4
                && !RoomSession.isShareFile
                && !RoomSession.isShareScreen) {
            int len = RoomSession.videoList.size();
            for (int i = 0; i < len; i++) {
                RoomUser roomUser = RoomSession.videoList.get(i);
                if (roomUser == null)
                    return;
                doPlayVideo(roomUser.peerId);
            }
        }
        // Before class begins, the own tile is also restored through playSelfBeforeClassBegin.
        if(!RoomSession.isClassBegin){
            playSelfBeforeClassBegin();
        }
        WhiteBoradConfig.getsInstance().changeDocumentSize(PageType.exitFullScreen);
    }
    @Override
    public void documentInfor(final String state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    JSONObject json = null;
                    try {
                        // A state that is not valid JSON leaves json null, and nothing below runs.
                        json = new JSONObject(state);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null && json.has("scale")) {
                        int scale = json.optInt("scale");
                        double irregular = json.optDouble("irregular");
                        // The whiteboard is resized only when scale or irregular changes; loadPDF
                        // and the page view update on every message. Example: scale 1 with the
                        // start ratio matches the defaults, so no resize happens.
                        if (!(frontScale == scale && frontIrregular == irregular)) {
                            frontScale = scale;
                            frontIrregular = irregular;
                            setWhiteBoardSize();
                            setWhiteBoardCanvasSize();
                        }
                        WhiteBoradConfig.getsInstance().loadPDF();
                        if (mPagesView != null) {
                            mPagesView.setPageViewState(state);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(final int progress, final int doctag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any progress callback hides the loading spinner.
                mLoadingView.hide();
                // doctag 1 reports downloading and shows the view unless skipped; doctag 2 shows
                // it only for 0 to 99 and hides it at 100.
                if (doctag == 1) {
                    if (mDownloadProgressView.getVisibility() == View.GONE && !isJumpOver) {
                        mDownloadProgressView.setVisibility(View.VISIBLE);
                    }
                    mDownloadProgressView.setProgress( getStrings(R.string.docDownload), progress);
                }
                if (doctag == 2) {
                    if (progress >= 0 &&progress <= 99 && mDownloadProgressView.getVisibility() == View.GONE && !isJumpOver) {
                        mDownloadProgressView.setVisibility(View.VISIBLE);
                    }
                    mDownloadProgressView.setProgress(getStrings(R.string.doc_unzipping), progress);
                    if (progress == 100) {
                        mDownloadProgressView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    @Override
    public void hideDownload(final boolean ishide) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDownloadProgressView == null) {
                    return;
                }
                mLoadingView.hide();
                // A true ishide makes the view visible unless skipped, false hides it.
                if (ishide && !isJumpOver) {
                    mDownloadProgressView.setVisibility(View.VISIBLE);
                } else {
                    mDownloadProgressView.setVisibility(View.GONE);
                }
            }
        });
    }
    public void readyForPlayVideo(String peerId, Map<String, Object> attr) {
        // The fragment is created once and reused, and its stream is set on each call, even when
        // it is already shown.
        if (videofragment == null)
            videofragment = VideoFragment.getInstance();
        videofragment.setStream(peerId, attr);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (!videofragment.isAdded()) {
            video_container.setVisibility(View.VISIBLE);
            transaction.replace(R.id.video_container, videofragment);
            // commitNow runs the transaction at once, so isAdded is already true for the next call
            // and the fragment is not added twice.
            transaction.commitNowAllowingStateLoss();
        }
    }
    public void removeVideoFragment() {
        if (video_container != null) {
            video_container.setVisibility(View.GONE);
        }
        if (videofragment != null) {
            // Playback is stopped before the fragment is removed, and the field is nulled so the
            // next share goes through getInstance again.
            videofragment.stopVideo();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(videofragment);
            transaction.commitAllowingStateLoss();
            videofragment = null;
        }
    }
    private void changeVideoState() {
        // Refreshes every tile after a share ends; skipped while the whiteboard is full screen.
        if (isZoom)
            return;
        if(videoItems != null && videoItems.size() > 0){
            Collection<YSVideoView> items = videoItems.values();
            for(YSVideoView videoItem : items){
                changeVideoItemState(videoItem);
            }
        }
    }
    private void changeVideoItemState(YSVideoView videoItem) {
        if (videoItem == null || videoItem.getPeerId() == null
                || videoItem.getPeerId().isEmpty())
            return;
        RoomUser user = YSRoomInterface.getInstance().getUser(
                videoItem.getPeerId());
        if (user == null)
            return;
        // The mic icon closes when audio is disabled or absent or the state is MUTE_ALL or 2, and
        // opens for AUDIOONLY or BOTH; any other state leaves it as it is.
        if ((user.disableaudio || !user.hasAudio)
                || user.getPublishState() == RoomUser.PUBLISH_STATE_MUTE_ALL
                || user.getPublishState() == 2) {
            videoItem.openMic(false);
        } else if ((user.getPublishState() == RoomUser.PUBLISH_STATE_AUDIOONLY)
                || user.getPublishState() == RoomUser.PUBLISH_STATE_BOTH) {
            videoItem.openMic(true);
        }
        // The camera side: no camera if video is disabled or absent; states 2 and 3 play when no
        // share is on, with aspect-fit for a split-screen tile. Example: state 3 with no share
        // plays, state 1 after class begins shows the camera-closed placeholder.
        if (user.disablevideo || !user.hasVideo) {
            videoItem.showClassNoCamera();
        }else
            if (user.getPublishState() > 1
                    && user.getPublishState() < 4
                    && !RoomSession.isShareFile && !RoomSession.isPublishMp4
                    && !RoomSession.isShareScreen) {
                videoItem.playVideo(user.peerId);
                if(videoItem.isSplitScreen()){
                    videoItem.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                }
                videoItem.hidePlaceHolder();
            } else {
                // Before class, in a room that does not allow publishing before class, the video
                // plays whatever the publish state.
                if( !RoomSession.isClassBegin
                        && !RoomControler.isReleasedBeforeClass()){
                    videoItem.hidePlaceHolder();
                    videoItem.playVideo(user.peerId);
                    if(videoItem.isSplitScreen()){
                        videoItem.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                    }
                }else{
                    videoItem.showClassCameraClose();
                }
            }
    }
    public void setWhiteBoardSize(){
        // On notch screens the tile container is moved right by the notch and kept at screen
        // width.
        if(isNotchScreen){
            RelativeLayout.LayoutParams rel_students_params =
                    (RelativeLayout.LayoutParams)rel_students.getLayoutParams();
            rel_students_params.width = mScreenWidth;
            rel_students_params.leftMargin = mNotchSize;
            rel_students.setLayoutParams(rel_students_params);
        }

        RelativeLayout.LayoutParams wbLayParam =
                (RelativeLayout.LayoutParams) rel_wb_container.getLayoutParams();
        // The layout params height is used rather than the measured height, so the size comes out
        // right before the action bar is laid out.
        int actionBarHeight = mActionbar.getLayoutParams().height;
        if (isZoom) {
            wbLayParam.width  = mScreenWidth;
            wbLayParam.height = mScreenHeight;
            wbLayParam.topMargin  = 0;
        } else {
            // Without strip tiles the strip is hidden and the whiteboard takes the screen height
            // minus the action bar.
            if(notMoveVideoItems.size() == 0){
                v_students.setVisibility(View.GONE);
                wbLayParam.width  = mScreenWidth;
                wbLayParam.height = mScreenHeight - actionBarHeight;
                wbLayParam.topMargin  = 0;
            }else {
                v_students.setVisibility(View.VISIBLE);
                // This local printHeight shadows the field and repeats the strip formula from
                // setViewSize plus its 16 px; keep both in step or the whiteboard overlaps the
                // strip. Example: mScreenHeight 1080, action bar 100, strip 214 gives a whiteboard height of
                // 766 and a top margin of 214.
                int printHeight = ((mScreenWidth - 64) / (7)) * hid_ratio / wid_ratio + 16;
                int wbHeight = mScreenHeight - (actionBarHeight + printHeight);

                wbLayParam.width  = mScreenWidth;
                wbLayParam.height = wbHeight;
                wbLayParam.topMargin  = printHeight;
            }
        }
        if(isNotchScreen)
            wbLayParam.leftMargin  = mNotchSize;
        rel_wb_container.setLayoutParams(wbLayParam);

        // The page view is told the new parent size so its page controls follow the whiteboard.
        if(mPagesView != null)
            mPagesView.setPageParentViewSize(new int[]{wbLayParam.width , wbLayParam.height});
    }

    private void setWhiteBoardCanvasSize(){
        // Starts from the container size just set by setWhiteBoardSize, so that method must run
        // first.
        WhiteBoardheight = rel_wb_container.getLayoutParams().height;
        WhiteBoardwidth = rel_wb_container.getLayoutParams().width;
        int GlobalScal = frontScale;
        // frontScale 0 fits 4:3, 1 fits 16:9 and 2 fits frontIrregular; any other value keeps the
        // container size. Example for 1: height 766 gives 766 * 16 / 9 = 1361 wide, which is under
        // a mScreenWidth of 1920, so the height stays.
        if(GlobalScal == 0){
            // Integer math truncates, e.g. height 766 gives 3064 / 3 = 1021.
            WhiteBoardwidth = WhiteBoardheight * 4/3;
            // When the fitted width is wider than the screen, the width is clamped to mScreenWidth and the
            // height is derived from it. Example: mScreenWidth 1024 gives a height of 1024 * 3 / 4 = 768.
            if(WhiteBoardwidth > mScreenWidth){
                WhiteBoardwidth = mScreenWidth;
                WhiteBoardheight = mScreenWidth * 3/4;
            }
        }else if(GlobalScal == 1 ){
            WhiteBoardwidth = WhiteBoardheight * 16/9;
            if(WhiteBoardwidth > mScreenWidth){
                WhiteBoardwidth = mScreenWidth;
                WhiteBoardheight = mScreenWidth * 9/16;
            }
        }else if(GlobalScal == 2 ){
            // Ratio 2 fits the frontIrregular ratio inside the screen width: with height 766,
            // width 1920 and ratio 1.5, 1149 fits, so the width becomes 1149; a height of 1300
            // would give 1950, too wide, so the height becomes 1920 / 1.5 = 1280.
            WhiteBoardwidth = mScreenWidth;
            if(frontIrregular * WhiteBoardheight <= WhiteBoardwidth){
                WhiteBoardwidth = (int)(frontIrregular * WhiteBoardheight);
            }else{
                WhiteBoardheight = (int)(WhiteBoardwidth / frontIrregular);
            }
        }
        // The canvas size and full-screen flag are handed over only after the page has finished
        // loading.
        if(wbFragment != null && WBSession.isPageFinish){
            WhiteBoradConfig.getsInstance().setPaintSize(WhiteBoardwidth, WhiteBoardheight);
            WhiteBoradConfig.getsInstance().setPaintFullScreen(isZoom);
        }
    }
    public void setmoveVideoItems() {
        // Collects the split-screen tiles among the moved ones and lays them out in the whiteboard
        // area.
        ArrayList<YSVideoView> ysvideoViews = new ArrayList<>();
        boolean hasSplitScreen = false;
        ysvideoViews.clear();
        for (int i = 0; i < movedVideoItems.size(); i++) {
            if (movedVideoItems.get(i).isSplitScreen()) {
                ysvideoViews.add(movedVideoItems.get(i));
                hasSplitScreen = true;
            }
        }
        if(hasSplitScreen){
            int size = movedVideoItems.size();
            // The count checked is of all moved tiles, split or not; with three moved tiles no
            // layout runs even if one is split.
            if (size > 0 && size <= 2) {
                VideoTtemLayoutUtils.screenLessThree(ysvideoViews, rel_wb_container);
            }
        }
    }

    public void do1vsnStudentVideoLayout(){
        // The tool popup is dismissed first because its anchor tile may move.
        YSToolsPopupWindow.getInstance().dismiss();
        notMoveVideoItems.clear();
        movedVideoItems.clear();
        // The lists are cleared before this check, so with no tiles they stay empty and no sizing
        // runs.
        if(videoItems.size() == 0)
            return;
        Collection<YSVideoView> items = videoItems.values();
        for(YSVideoView videoItem : items){
            // A split-screen or moved tile leaves the strip; the rest are laid out in it.
            if(videoItem.isSplitScreen() || videoItem.isMoved()){
                movedVideoItems.add(videoItem);
            }else{
                notMoveVideoItems.add(videoItem);
            }
        }

        if(roomLayoutState == 3){
            // The free layout gets the height below the action bar minus 4 px, e.g. 1080 - 100 - 4
            // = 976.
            int videoHeight = mScreenHeight - mActionbar.getLayoutParams().height - 4;
            OneToManyFreeLayoutUtil.getInstance().freeVideoDoLayout(notMoveVideoItems, mScreenWidth , videoHeight,
                    mNotchSize, wid_ratio, hid_ratio);
        }else{
            // Order matters: the whiteboard size reads notMoveVideoItems, the canvas size reads
            // the container size just set, and the moved tiles are placed in the resized
            // whiteboard before the strip is laid out.
            setWhiteBoardSize();
            setWhiteBoardCanvasSize();
            setmoveVideoItems();
            OnetoManyLayoutUtil.getInstance().routineDoLayout(notMoveVideoItems, mScreenWidth, wid_ratio, hid_ratio);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the sign-out dialog and consumes the key, so the activity does not finish
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogTool.signOutDialog(OneToManyActivity.this);
            return true;
        }

        // Volume keys adjust the voice-call stream with the system UI, and the key is then still
        // passed to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI);
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onUserAudioStatus(String peerId, int status) {
        RoomUser user = YSRoomInterface.getInstance().getUser(peerId);
        if (user == null)
            return;

        // Both branches act the same: a positive status plays the peer's audio and creates or
        // refreshes its tile, any other status stops it.
        if (RoomControler.isOnlyShowTeachersAndVideos()
                && user.role == RoomUser.ROLE_TYPE_STUDENT
                && !user.peerId.equals(YSRoomInterface.getInstance().getMySelf().peerId)) {
            if (status > 0) {
                doPlayAudio(peerId);

            } else {
                doUnPlayAudio(peerId);
            }
        } else {
            if (status > 0) {
                doPlayAudio(peerId);

            } else {
                doUnPlayAudio(peerId);

            }
        }
        // The own mic state in the action bar is refreshed only for the own user.
        if (peerId.equals(YSRoomInterface.getInstance().getMySelf().peerId)) {
            mActionbar.updateMicState();
        }
    }
    private void doUnPlayAudio(String peerId) {
        RoomUser user = YSRoomInterface.getInstance().getUser(peerId);
        // Audio is stopped first; the tile is removed only when the user publishes nothing,
        // otherwise its mic icon is closed.
        if (user == null || peerId.isEmpty())
            return;

        YSRoomInterface.getInstance().unPlayAudio(peerId);

        if (videoItems != null && videoItems.size() > 0) {
            if (videoItems.containsKey(peerId)) {
                YSVideoView videoItem = videoItems.get(peerId);
                if(videoItem == null)
                    return;
                if (user.getPublishState() == RoomUser.PUBLISH_STATE_NONE) {
                    resetVideoitemMoved(videoItem);
                    rel_students.removeView(videoItem);
                    videoItems.remove(peerId);
                    do1vsnStudentVideoLayout();
                } else {
                    videoItem.openMic(false);
                }
            }
        }
    }
    /**
     * Hides the video surfaces of all tiles while keeping the tiles and their map entries.
     */
    private void hideVideo() {
        if (videoItems != null && videoItems.size() > 0) {
            Iterator iter = videoItems.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                YSVideoView videoItem = (YSVideoView) entry.getValue();
                videoItem.setSurfaceViewVisibility(View.GONE);
            }
        }
    }

    private void resetVideoitemMoved(YSVideoView item){
        // Before a tile is removed, others are told it is no longer moved, and a split-screen tile
        // deletes the doubleClickVideo message for everyone, which reaches
        // delSignalingDoubleClickVideo on their side.
        if(item.isMoved()){
            SendingSignalling.getInstance().sendStudentNoMove(item.getPeerId());
            item.setMoved(false);
        }
        if(item.isSplitScreen()){
            YSRoomInterface.getInstance().delMsg("doubleClickVideo", "doubleClickVideo", Msg_ToID_Type.__all.name(), null);
            item.setSplitScreen(false);
        }
    }
    private void doPlayAudio(String peerId) {
        // Unlike doPlayVideo, no zoom or share check runs here, so audio can create a tile while
        // those are on.
        if(TextUtils.isEmpty(peerId))
            return;

        RoomUser user = YSRoomInterface.getInstance().getUser(peerId);
        if(user == null)
            return;

        YSRoomInterface.getInstance().playAudio(peerId);
        if (videoItems != null && videoItems.size() > 0) {
            if (videoItems.containsKey(peerId)) {
                YSVideoView videoItem = videoItems.get(peerId);
                changeVideoItemState(videoItem);
            } else {
                do1vsnPlayVideo(user);
            }
        } else {
            do1vsnPlayVideo(user);
        }
    }
    @Override
    public void onFirstVideoFrame(String peerId, int width, int height, int code) {
        // Code 103 hides the loading view of the shared-video fragment; without a fragment it is
        // ignored.
        if(videofragment!=null)
        if(code == 103){
            videofragment.hideLaoding();
        }
    }
    @Override
    public void onConnectionLost() {
        // The spinner shows until the room is joined again; the removals are repeated inside
        // releaseResources, where the nulled fields make them do nothing.
        mLoadingView.show();
        removeVideoFragment();
        removeScreenFragment();
        removeMovieFragment();
        releaseResources();
        if(mPagesView != null)
            mPagesView.resetLargeOrSmallView();
    }
    private void releaseResources(){
        removeVideoFragment();
        removeScreenFragment();
        removeMovieFragment();
        // Flags and sizes go back to their start values; setViewSize refills printWidth and
        // printHeight on the next join.
        isZoom = false;
        isBackApp = false;
        // Only the fields are reset; toSwitch isn't called.
        roomLayoutState = 0;
        VideoTtemTouchEvent.mLayoutState = 0;
        isJumpOver = false;
        isPauseLocalVideo = false;
        printWidth = 0;
        printHeight = 0;

        // Same start values as the field initializers, so the first document message after a reset
        // is compared against them.
        frontScale = 1;
        frontIrregular = 1.777777777777777;

        notMoveVideoItems.clear();
        movedVideoItems.clear();
        stuMoveInfoMap.clear();
        // Views are removed from the container before each tile is released, and the map is
        // cleared after.
        rel_students.removeAllViews();
        if (videoItems != null && !videoItems.isEmpty()) {
            Iterator iter = videoItems.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                YSVideoView videoItem = (YSVideoView) entry.getValue();
                videoItem.release();
            }
        }
        videoItems.clear();
        video_container.setVisibility(View.GONE);
        if (mActionbar != null) {
            mActionbar.release();
        }
        // Upload popup state is reset and the answer popup closed; onRoomJoin registers the upload
        // listener again.
        PhotoUploadPpWindow.getInstance().resetInstance();
        Answer2PopupWindow.getInstance().dismiss();
    }

    @Override
    public void onAudioVolume(String peerId, int volume) {
        // Volume maps to a three-level mic icon for AUDIOONLY or BOTH: up to 10000 is 1, up to
        // 20000 is 2, up to 30000 is 3, e.g. 15000 gives 2; a value over 30000 leaves the level as
        // it was. Any other state closes the mic icon.
        RoomUser user = YSRoomInterface.getInstance().getUser(peerId);
        if (user == null)
            return;
        if (videoItems != null && videoItems.size() > 0) {
            if (videoItems.containsKey(peerId)) {
                YSVideoView videoItem = videoItems.get(peerId);
                if(videoItem == null)
                    return;
                if ((user.getPublishState() == RoomUser.PUBLISH_STATE_AUDIOONLY)
                        || (user.getPublishState() == RoomUser.PUBLISH_STATE_BOTH)) {
                    if (volume <= 10000) {
                        videoItem.setMicVolume(1);

                    } else if (volume <= 20000) {
                        videoItem.setMicVolume(2);

                    } else if (volume <= 30000) {
                        videoItem.setMicVolume(3);

                    }
                } else {
                    videoItem.openMic(false);
                }
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorInfo) {
        // Error 10002 releases everything and finishes; error 10005 sets the own udpstate to 2 for
        // everyone on the UI thread.
        if (10002 == errorCode) {
            releaseResources();

            finish();
        } else if (errorCode == 10005) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YSRoomInterface.getInstance().changeUserProperty(
                            YSRoomInterface.getInstance().getMySelf().peerId,
                            Msg_ToID_Type.__all.name(), "udpstate",
                            2);
                }
            });
        }
    }

    @Override
    public void onRoomJoin() {
        // Re-registers the upload listener and loads the trophy sound, then hides loading, marks
        // the foreground, sizes the strip and sets the initial action bar.
        PhotoUploadPpWindow.getInstance().setPhotoUploadListener(this);
        SoundPlayUtils.getInstance().initTroPhySound(this);

        mLoadingView.hide();
        YSRoomInterface.getInstance().setInBackGround(false);
        setViewSize();

        setViewState();
        // Room type 6 switches straight to layout 3, and a teacher there starts the class unless a
        // ClassBegin message is already held.
        if(RoomInfo.getInstance().getRoomType() == 6){
            toSwitch(3);
            if(YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER){
                if(!WhiteBoradManager.getInstance().getContainClassBegin()){
                    SendingSignalling.getInstance().startClass();
                }
            }
        }
    }

    private void setViewState() {
        mLoadingView.hide();
        // Only the first action bar flag is set, the same state acceptSignalingClassOver returns
        // to.
        mActionbar.updateActionbarState(true, false, false, false, false);
    }

    @Override
    public void onRoomLeave() {
        // Releases the UI first, then drops the observer, clears the whiteboard, closes the
        // speaker and destroys the SDK instance before finishing.
        releaseResources();
        YSRoomInterface.getInstance().registerRoomObserver(null);
        WhiteBoradConfig.getsInstance().clear();
        RoomDeviceSet.closeSpeaker(OneToManyActivity.this);
        YSRoomInterface.getInstance().destroy();
        finish();
    }

    @Override
    public void onUserJoined(RoomUser user, boolean isInList) {
        // The new-message icon is set only for a live join while chat is hidden; users replayed
        // from the list don't mark it.
        if(mChatView.getVisibility() != View.VISIBLE && !isInList){
            mIVchatClick.setImageResource(R.mipmap.ys_chat_close_new);
            mChatView.NotifyMessages();
        }
        refreshList();
    }
    @Override
    public void onUserLeft(RoomUser user) {
        // Drops any pending drag for the user, removes its tile without sending move resets, and
        // relays out whether or not a tile existed.
        stuMoveInfoMap.remove(user.peerId);
        if(mChatView.getVisibility() != View.VISIBLE){
            mIVchatClick.setImageResource(R.mipmap.ys_chat_close_new);
            mChatView.NotifyMessages();
        }
        if (videoItems != null && videoItems.size() > 0) {
            if (videoItems.containsKey(user.peerId)) {
                YSVideoView videoItem = videoItems.get(user.peerId);
                rel_students.removeView(videoItem);
                videoItems.remove(user.peerId);
            }
        }
        do1vsnStudentVideoLayout();
        refreshList();
    }
    private void refreshList() {
        // Only a ROLE_TYPE_TEACHER user has its action bar user list refreshed here.
        if (YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
            mActionbar.refreshList();
        }
    }

    @Override
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> changePro, String adminId) {
        // Each changed key is handled in the map's iteration order; unknown keys are ignored and
        // an empty change does nothing.
        if (changePro == null || changePro.size() <= 0 || user == null)
            return;

        for (Map.Entry<String, Object> entrySet : changePro.entrySet()) {
            String key = entrySet.getKey();
            switch (key) {
                case "publishstate":
                    changerPublihState(user);
                    break;
                case "hasvideo":
                    changeCameraState(user);
                    break;
                case "disablechat":
                    changerUserChatState(user, entrySet.getValue(), adminId);
                    break;
                case "giftnumber":
                    changerUserGitNumber(user, adminId);
                    break;
                case "candraw":
                    changerDrawpermissions(user, entrySet.getValue());
                    break;
                case "volume":
                    changerUserVolume(user, entrySet.getValue());
                    break;
                case "isInBackGround":
                    changerInBackGround(user);
                    break;
                case "primaryColor":
                    setPaintColor(user);
                    break;
            }
        }
    }

    private void changerUserChatState(RoomUser user, Object value, String adminId) {
        // The new state is read from the user's properties rather than from the value passed in.
        boolean statue = Tools.isTrue(user.properties.get("disablechat"));
        RoomUser fromUser = YSRoomInterface.getInstance().getUser(adminId);
        // The chat tip is added only for our own user and only when the change came from a role 0
        // or role 1 user, or from one no longer in the room (students change only their own).
        if (YSRoomInterface.getInstance().getMySelf().peerId.equals(user.peerId) && (fromUser == null || fromUser.role == RoomUser.ROLE_TYPE_TEACHER || fromUser.role == RoomUser.ROLE_TYPE_ASSISTANT)) {
            // Tips carry the local time as hours and minutes, e.g. 14:05.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Date curDate = new Date(System.currentTimeMillis());
            String tempTime = formatter.format(curDate);
            if (statue)
                RoomSession.messages.add(new MessageBean.MessageItemForTips(tempTime,
                        true, getStrings(R.string.ys_disable_chat_hint)));
            else
                RoomSession.messages.add(new MessageBean.MessageItemForTips(tempTime,
                        true, getStrings(R.string.ys_able_chat_hint)));
            if (mChatView.getVisibility() != View.VISIBLE) {
                mIVchatClick.setImageResource(R.mipmap.ys_chat_close_new);
            }
            mChatView.NotifyMessages();
            mChatView.disableChat(statue);
        }
        // The action bar list is refreshed for any user's change, not only the own one.
        mActionbar.refreshList();
    }

    private void changeCameraState(RoomUser user) {
        // Refreshes the tile's mic and camera state; a user without a tile is ignored.
        if (videoItems != null && videoItems.size() > 0) {
            if (videoItems.containsKey(user.peerId)) {
                YSVideoView videoItem = videoItems.get(user.peerId);
                changeVideoItemState(videoItem);
            }
        }
    }

    private void setPaintColor(RoomUser user){
        // Colors are applied only to users allowed to draw, and the own color also updates the
        // draw tool.
        if(!Tools.isTrue(user.properties.get("candraw")))
            return;

        String pantColor = (String)user.properties.get("primaryColor");
        if (videoItems != null && videoItems.size() > 0 && !TextUtils.isEmpty(pantColor)) {
            if (videoItems.containsKey(user.peerId)) {
                YSVideoView videoItem = videoItems.get(user.peerId);
                if(videoItem == null)
                    return;

                videoItem.setPenColor(pantColor);
                if(user.peerId.equals(YSRoomInterface.getInstance().getMySelf().peerId)){
                    mDrawView.setToolPenColor();
                }
            }
        }
    }

    private void changerInBackGround(RoomUser user) {
        // Teachers and students in the background show the same home text; other roles show
        // nothing, and leaving the background hides it for any role.
        boolean BackState = Tools.isTrue(user.properties.get("isInBackGround"));
        if (videoItems != null && videoItems.size() > 0) {
            if (videoItems.containsKey(user.peerId)) {
                YSVideoView videoItem = videoItems.get(user.peerId);
                if (BackState) {
                    if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                        videoItem.setHome(getStrings(R.string.ys_click_home));
                    } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
                        videoItem.setHome(getStrings(R.string.ys_click_home));
                    }
                } else {
                    videoItem.hideHome();
                }
            }
        }
    }

    private void changerUserVolume(RoomUser user, Object value) {
        // A value that is not a number counts as 0; only the own user's value is applied, to the
        // voice-call stream with no flags, e.g. 5 sets volume 5.
        int volume = 0;
        if (value instanceof Number) {
            volume = ((Number) value).intValue();
        }
        String peerId = YSRoomInterface.getInstance().getMySelf().peerId;
        if (user.peerId.equals(peerId)) {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    volume, 0);
        }
    }

    private void changerDrawpermissions(RoomUser user, Object value) {
        // For the own user the action bar upload state is refreshed, the pen color set and the
        // draw tools shown or hidden; each user's tile shows or hides its pen icon.
        boolean candraw = Tools.isTrue(value);
        String peerId = YSRoomInterface.getInstance().getMySelf().peerId;
        if (videoItems != null && videoItems.size() > 0) {
            if (videoItems.containsKey(user.peerId)) {
                YSVideoView videoItem = videoItems.get(user.peerId);
                if (user.peerId.equals(peerId)) {
                    mActionbar.updateUnloadPhotoState();
                    if (candraw) {
                        SetRoomInfor.getInstance().setUserPenColor(user);
                        mDrawView.showTools(true);
                        videoItem.setPenVisibility(View.VISIBLE);
                    } else {
                        mDrawView.showTools(false);
                        videoItem.setPenVisibility(View.GONE);
                    }
                } else {
                    if (candraw) {
                        videoItem.setPenVisibility(View.VISIBLE);
                    } else {
                        videoItem.setPenVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Without tiles the own draw tools are still switched, and the action bar upload state
            // is not refreshed.
            if (user.peerId.equals(peerId)) {
                if (candraw) {
                    SetRoomInfor.getInstance().setUserPenColor(user);
                    mDrawView.showTools(true);
                } else {
                    mDrawView.showTools(false);
                }
            }
        }

    }

    private void changerUserGitNumber(RoomUser user, String adminId) {

        // Without tiles the change is dropped; a tile built later reads giftnumber itself in
        // do1vsnPlayVideo.
        if (videoItems == null || videoItems.size() <= 0)
            return;

        if (videoItems.containsKey(user.peerId)) {
            YSVideoView videoItem = videoItems.get(user.peerId);
            if(videoItem == null)
                return;
            String gitNumber = String.valueOf(user.properties
                    .get("giftnumber") instanceof Integer ? (int) user.properties
                    .get("giftnumber") : (long) user.properties
                    .get("giftnumber"));
            videoItem.setGift(gitNumber);
            RoomUser fromUser = YSRoomInterface.getInstance().getUser(adminId);
            // Sound and animation play only when the sender's role is not 2 (a sender no longer in
            // the room included).
            if (fromUser == null || fromUser.role != RoomUser.ROLE_TYPE_STUDENT) {
                SoundPlayUtils.getInstance().playTrophyAudio(this);
                AnimationUtil.getInstance(this).sendGiftAnim(mRootView, videoItem.getTvGift(),
                        printWidth, printHeight);
            }
        }
    }

    private void changerPublihState(RoomUser user) {
        // The action bar updates for every publish change, even for students hidden in the
        // only-show mode.
        mActionbar.updateCameraState();
        mActionbar.updateMicState();
        mActionbar.refreshList();
        if(RoomControler.isOnlyShowTeachersAndVideos()
                && user.role == RoomUser.ROLE_TYPE_STUDENT
                && !YSRoomInterface.getInstance().getMySelf().peerId.equals(user.peerId)){
            return;
        }

        // NONE stops audio and removes the tile, MUTE_ALL creates or refreshes it; other states
        // change nothing here.
        if (user.getPublishState() == RoomUser.PUBLISH_STATE_NONE) {
            doUnPlayAudio(user.peerId);
        } else if (user.getPublishState() == RoomUser.PUBLISH_STATE_MUTE_ALL) {
            doPlayVideo(user.peerId);
        }
    }

    @Override
    public void onUserVideoStatus(String peerId, int status) {
        RoomUser user = YSRoomInterface.getInstance().getUser(peerId);
        if (user == null)
            return;

        // Other students' tiles aren't shown in the only-show-teachers-and-videos mode, so their
        // video status is ignored.
        if (RoomControler.isOnlyShowTeachersAndVideos()
                && user.role == RoomUser.ROLE_TYPE_STUDENT
                && !user.peerId.equals(YSRoomInterface.getInstance().getMySelf().peerId)) {
            return;
        }

        if (status > 0) {
            doPlayVideo(peerId);

        } else {
            do1vsnStudentUnPlayVideo(peerId);

        }
    }
    @Override
    public void onMessageReceived(RoomUser user, JSONObject message_dic) {
        // Adds the message, marks the chat icon as new while chat is hidden, and refreshes the
        // list.
        mChatView.setChatData(user, message_dic);
        if(mChatView.getVisibility()!=View.VISIBLE){
            mIVchatClick.setImageResource(R.mipmap.ys_chat_close_new);
        }
        mChatView.NotifyMessages();
    }

    @Override
    public void onRemoteDelMsg(final String id, final String name, final long ts) {
        // Handles deletion of a signalling message by name: deleting ClassBegin ends the class,
        // and deleting Answer or AnswerPublicResult re-enables answering and closes its popup.
        switch (name) {
            case "UpdateTime":
                break;
            case "ClassBegin":
                acceptSignalingClassOver();
                break;
            case "OnlyAudioRoom":
                break;
            case "VideoDrag":
                delSignalingVideoDraghandle(id);
                break;
            case "LiveAllNoChatSpeaking":
                acceptSignalingCancelEveryoneBanChat(ts);
                break;
            case "FullScreen":
                acceptSignalingCancelFullScreen();
                break;
            case "doubleClickVideo":
                delSignalingDoubleClickVideo();
                break;
            case "SetRoomLayout":
                delSwitchToVideoLayout();
                break;
            case "Answer":
                disableAnswerClick = false;
                Answer2PopupWindow.getInstance().dismiss();
                break;
            case "AnswerPublicResult":
                disableAnswerClick = false;
                Answer2PopupWindow.getInstance().dismiss();
                break;
        }
    }

    @Override
    public void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, JSONObject message_dic) {
        // data becomes a string: a String is used as is, a Map is turned into JSON text, anything
        // else leaves null.
        String sdata = null;
        if (data != null) {
            if (data instanceof String) {
                sdata = (String) data;
            } else if (data instanceof Map) {
                sdata = (new JSONObject((Map) data)).toString();
            }
        }

        switch (name) {
            case "ClassBegin":
                acceptSignalingClassBegin(inList);
                break;
            case "OnlyAudioRoom":
                break;
            case "UpdateTime":
                acceptSignalingUpdateTime();
                break;
            case "VideoDrag":
                acceptSignalingVideoDraghandle(sdata, inList);
                break;
            case "VideoChangeSize":
                acceptSignalingVideoChangeSize(sdata);
                break;
            case "LiveAllNoChatSpeaking":
                acceptSignalingEveryoneBanChat(ts, inList);
                break;
            case "FullScreen":
                acceptSignalingFullScreen(ts, sdata, inList);
                break;
            case "LiveAllNoAudio":
                isAllNoAudio();
                break;
            case "doubleClickVideo":
                acceptSignalingDoubleClickVideo(sdata);
                break;
            case "SetRoomLayout":
                acceptSwitchToVideoLayout(sdata, inList);
                break;
            case "Answer":
                acceptAnswer(id, sdata, ts, message_dic);
                break;
            case "AnswerPublicResult":
                YSToolsPopupWindow.getInstance().dismiss();
                if(!inList)
                    Answer2PopupWindow.getInstance().acceptAnswerResult(sdata);
                break;
            case "AnswerGetResult":
                YSToolsPopupWindow.getInstance().dismiss();
                // Statistics are read from message_dic itself, not from data.
                int answerCount = message_dic.optInt("answerCount");
                JSONObject values = message_dic.optJSONObject("values");
                Answer2PopupWindow.getInstance().updateStatis(answerCount, values);
                break;
        }
    }

    private void isAllNoAudio(){
        RoomUser roomUser = YSRoomInterface.getInstance().getMySelf();
        // Applies only to a student that is publishing (state above 0).
        if(roomUser == null || roomUser.role != RoomUser.ROLE_TYPE_STUDENT
                || roomUser.getPublishState() <= 0)
            return;

        // With everyone muted, AUDIOONLY becomes 4 and BOTH becomes 2; when muting ends, 2 becomes
        // 3 and MUTE_ALL becomes 1. Other states stay.
        if(RoomSession.isAllNoAudio){
            if(roomUser.getPublishState() == RoomUser.PUBLISH_STATE_AUDIOONLY){
                YSRoomInterface.getInstance().changeUserProperty(
                        YSRoomInterface.getInstance().getMySelf().peerId,
                        Msg_ToID_Type.__all.name(),
                        "publishstate",
                        4);
            }else if(roomUser.getPublishState() == RoomUser.PUBLISH_STATE_BOTH){
                YSRoomInterface.getInstance().changeUserProperty(
                        YSRoomInterface.getInstance().getMySelf().peerId,
                        Msg_ToID_Type.__all.name(),
                        "publishstate",
                        2);
            }
        }else {
            if(roomUser.getPublishState() == 2){
                YSRoomInterface.getInstance().changeUserProperty(
                        YSRoomInterface.getInstance().getMySelf().peerId,
                        Msg_ToID_Type.__all.name(),
                        "publishstate",
                        3);
            }else if (roomUser.getPublishState() == RoomUser.PUBLISH_STATE_MUTE_ALL){
                YSRoomInterface.getInstance().changeUserProperty(
                        YSRoomInterface.getInstance().getMySelf().peerId,
                        Msg_ToID_Type.__all.name(),
                        "publishstate",
                        1);
            }
        }
    }

    private void acceptAnswer(String id, String sdata, long ts, JSONObject message_dic){
        try{
            JSONObject data = new JSONObject(sdata);
            String fromID = message_dic.optString("fromID");
            RoomUser fromuser = YSRoomInterface.getInstance().getUser(fromID);
            // An occupyed status from a teacher or assistant disables answering for everyone but
            // the sender and shows the select view to a teacher; a message without status opens a
            // new question with its options.
            if(data.has("status")){
                if(fromuser != null && data.optString("status").equals("occupyed") &&
                        (fromuser.role == RoomUser.ROLE_TYPE_TEACHER ||
                                fromuser.role == RoomUser.ROLE_TYPE_ASSISTANT)){
                    if(!fromID.equals(YSRoomInterface.getInstance().getMySelf().peerId))
                        disableAnswerClick = true;
                    if(YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER){
                        Answer2PopupWindow.getInstance().showSelectView();
                    }
                }
            }else{
                YSToolsPopupWindow.getInstance().dismiss();
                JSONArray options = data.optJSONArray("options");
                Answer2PopupWindow.getInstance().acceptAnswer(id, ts, options);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void acceptSwitchToVideoLayout(Object data, boolean inlist){
        // Leaves full screen first so the layout switch sizes the normal whiteboard.
        if (isZoom){
            onWhiteBoradZoom(false);
        }
        JSONObject json = Tools.objectToJsonObject(data);
        String roomLayout = json.optString("roomLayout");
        // videoLayout switches to 3 and aroundLayout to 0, and any other value changes nothing; a
        // history aroundLayout also updates the switch button state.
        if ("videoLayout".equals(roomLayout)) {
            toSwitch(3);
            mActionbar.updateFileState(false);
        }else if("aroundLayout".equals(roomLayout)) {
            toSwitch(0);
            mActionbar.updateFileState(true);
            if (inlist) {
                mActionbar.updateSwitchLayoutState(false);
            }
        }
    }

    private void delSwitchToVideoLayout(){
        // Deleting the layout message returns room type 6 to layout 3 and other rooms to layout 0.
        if (RoomInfo.getInstance().getRoomType() == 6) {
            toSwitch(3);
            mActionbar.updateFileState(false);
        } else {
            toSwitch(0);
            mActionbar.updateFileState(true);
        }
    }
    // 0: around layout with whiteboard, 3: video-only layout
    public void toSwitch(int layoutState){
        // The same state is a no-op, so repeated messages don't relayout; the touch handler's
        // static layout state is kept in step.
        if(roomLayoutState == layoutState){
            return;
        }
        roomLayoutState = layoutState;
        VideoTtemTouchEvent.mLayoutState = roomLayoutState;
        if(roomLayoutState == 0){
            v_students.setBackgroundColor(getResources().getColor(R.color.items_bg));
            v_students.setVisibility(View.VISIBLE);
            rel_wb_container.setVisibility(View.VISIBLE);
            do1vsnStudentVideoLayout();
        }
        if(roomLayoutState == 3){
            v_students.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            v_students.setVisibility(View.GONE);
            rel_wb_container.setVisibility(View.GONE);
            do1vsnStudentVideoLayout();
        }
    }

    private void acceptSignalingDoubleClickVideo(Object data){
        // Pending drags are dropped and full screen left, then the named tile becomes split-screen
        // and every other tile is reset; an unknown id stops after the clearing.
        stuMoveInfoMap.clear();
        if (isZoom){
            onWhiteBoradZoom(false);
        }
        JSONObject json = Tools.objectToJsonObject(data);
        String doubleId = json.optString("doubleId");
        if(videoItems == null || videoItems.size() <= 0 ||
                !videoItems.containsKey(doubleId)){
            return;
        }

        Collection<YSVideoView> items = videoItems.values();
        for(YSVideoView videoItem : items){
            if(videoItem.getPeerId().equals(doubleId)){
                videoItem.setSplitScreen(true);
            }else{
                videoItem.setSplitScreen(false);
                videoItem.setMoved(false);
            }
        }
        do1vsnStudentVideoLayout();
    }

    private void acceptSignalingFullScreen(long ts, Object data, boolean inlist){
        JSONObject json = Tools.objectToJsonObject(data);
        String fullScreenType = json.optString("fullScreenType");
        // Only a courseware_file type switches to full screen, and only after class begins with
        // full screen allowed.
        if (fullScreenType.equals("courseware_file")){
            if (RoomSession.isClassBegin && RoomControler.isFullScreen()){
                isZoom = true;
                setWhiteBoradEnlarge(true);
            }
        }
    }

    private void acceptSignalingEveryoneBanChat(long ts, boolean inList){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        // The tip uses the message time when RoomVariable.path is not empty, otherwise the current
        // time; users other than ROLE_TYPE_TEACHER lose chat.
        Date curDate = new Date(
                TextUtils.isEmpty(RoomVariable.path) ? System.currentTimeMillis() : ts);
        String tempTime = formatter.format(curDate);
        RoomSession.messages.add(new MessageBean.MessageItemForTips(tempTime,
                true, getStrings(R.string.chat_prompt_yes)));
        if (mChatView.getVisibility() != View.VISIBLE && !inList) {
            mIVchatClick.setImageResource(R.mipmap.ys_chat_close_new);
        }
        mChatView.NotifyMessages();
        RoomUser roomUser = YSRoomInterface.getInstance().getMySelf();
        if(roomUser != null && roomUser.role != RoomUser.ROLE_TYPE_TEACHER){
            mChatView.disableChat(true);
        }
    }

    private void acceptSignalingVideoChangeSize(Object data){
        JSONObject json = Tools.objectToJsonObject(data);
        String userId = json.optString("userId");
        double scale = json.optDouble("scale");
        // Scales the named tile with the same strip offset rule as dragging, then relays out;
        // unknown ids are ignored.
        if(videoItems == null || videoItems.size() <= 0){
            return;
        }
        YSVideoView videoView = videoItems.get(userId);
        if(videoView == null)
            return;

        int yOffset = 0;
        if(notMoveVideoItems.size() == 0){
            yOffset = 0;
        }else {
            yOffset = v_students.getHeight();
        }
        LayoutZoomOrIn.zoomMsgMouldVideoItem(videoView, scale, yOffset
                , rel_students, printWidth, printHeight);
        do1vsnStudentVideoLayout();
    }

    private void acceptSignalingVideoDraghandle(Object obj, boolean isInList){
        YSToolsPopupWindow.getInstance().dismiss();
        // Drags are ignored while RoomSession.fullScreen is set, and the tool popup is closed
        // either way.
        if(RoomSession.fullScreen)
            return;
        JSONObject json = Tools.objectToJsonObject(obj);
        String userId = json.optString("userId");
        float top  = (float)json.optDouble("percentTop");
        float left = (float)json.optDouble("percentLeft");
        boolean isDrag = Tools.isTrue(json.opt("isDrag"));
        moveStudent(userId, top, left, isDrag);
        // History drags are also stored so a tile created later gets the same position; e.g.
        // percentTop 0.25 is replayed by do1vsnPlayVideo.
        if(isInList){
            MoveVideoInfo vInfo = new MoveVideoInfo();
            vInfo.top = top;
            vInfo.left = left;
            vInfo.isDrag = isDrag;
            stuMoveInfoMap.put(userId, vInfo);
        }
    }

    private void delSignalingVideoDraghandle(String id){
        if(TextUtils.isEmpty(id))
            return;
        // the student's peer id follows the first "_" of the signalling id
        String[] temp = id.split( "_");
        if(temp.length < 2){
            return;
        }
        String stuId = temp[1];
        // A deleted drag returns the tile to the strip as a drag end.
        moveStudent(stuId, 0, 0, false);
    }

    private void acceptSignalingUpdateTime(){
        // The timer starts only after class begins.
        if (RoomSession.isClassBegin) {
            mActionbar.starTimer();
        }
    }

    private void acceptSignalingClassBegin(boolean inlist){
        // Class start enables the full action bar, narrows the whiteboard, which replays tiles,
        // and drops the own tile when publishing before class is not allowed.
        mPagesView.classBegin();
        mActionbar.updateActionbarState(true, true, true, true, true);
        if (RoomInfo.getInstance().getRoomType() == 6) {
            mActionbar.updateSwitchLayoutState(true);
        }
        setWhiteBoradNarrow(false);
        if(!RoomControler.isReleasedBeforeClass()) {
            unPlaySelfAfterClassBegin();
        }
        SetRoomInfor.getInstance().publishVideoAfterClass();
        if(mPagesView != null)
            mPagesView.resetLargeOrSmallView();
        // The teacher, or any user in room type 6, grants itself candraw for everyone and shows
        // the draw view.
        if(YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER
                || RoomInfo.getInstance().getRoomType() == 6){
            YSRoomInterface.getInstance().changeUserProperty(
                    YSRoomInterface.getInstance().getMySelf().peerId,
                    Msg_ToID_Type.__all.name(),
                    "candraw",
                    true);
            mDrawView.setVisibility(View.VISIBLE);
        }
    }

    private void delSignalingDoubleClickVideo(){
        // Resets split and moved flags on all tiles and relays out; without tiles nothing runs.
        if(videoItems != null && videoItems.size() > 0){
            Collection<YSVideoView> items = videoItems.values();
            for(YSVideoView videoItem : items){
                videoItem.setSplitScreen(false);
                videoItem.setMoved(false);
            }
            do1vsnStudentVideoLayout();
        }
    }

    private void acceptSignalingCancelFullScreen(){
        // isZoom is cleared before narrowing because setWhiteBoardSize reads it.
        isZoom = false;
        setWhiteBoradNarrow(false);
    }

    /**
     * Adds the allow-chat tip with the same time rule as the ban, re-enables chat for users other
     * than ROLE_TYPE_TEACHER and marks the chat icon while chat is hidden.
     */
    private void acceptSignalingCancelEveryoneBanChat(long ts){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(
                TextUtils.isEmpty(RoomVariable.path) ? System.currentTimeMillis() : ts);
        String tempTime = formatter.format(curDate);
        RoomSession.messages.add(new MessageBean.MessageItemForTips(tempTime, true, getStrings(R.string.chat_prompt_no)));
        mChatView.NotifyMessages();
        RoomUser roomUser = YSRoomInterface.getInstance().getMySelf();
        if(roomUser != null && roomUser.role != RoomUser.ROLE_TYPE_TEACHER){
            mChatView.disableChat(false);
        }
        if(mChatView.getVisibility() != View.VISIBLE){
            mIVchatClick.setImageResource(R.mipmap.ys_chat_close_new);
        }
    }

    private void acceptSignalingClassOver(){
        // Stops the timer, resets the action bar and tiles, hides draw tools, then leaves the room
        // unless the room is set to stay after class.
        mActionbar.stopTimer();
        mActionbar.setNetState(false);
        mActionbar.updateActionbarState(true, false, false, false, false);
        recoveryAllVideoTtems();
        if(mPagesView != null)
            mPagesView.resetLargeOrSmallView();

        mDrawView.showTools(false);
        if(!RoomControler.isNotLeaveAfterClass()){
            YSRoomInterface.getInstance().leaveRoom();
        }
    }

    @Override
    public void onUpdateAttributeStream(String id, long ts, boolean realdelete, Map<String, Object> stream) {
        // During an mp4 share the teacher's fragment follows the stream attributes; otherwise the
        // teacher's mp3 controller updates, and other users start or stop the animated icon,
        // stopping it when realdelete is true.
        if(RoomSession.isPublishMp4){
            if(YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER){
                videofragment.controlMedia(stream, ts, realdelete);
            }
        }else{
            if(YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER){
                mMp3Controller.updateViewState(stream, ts, realdelete);
            }else{
                GifDrawable mp3Drawable = (GifDrawable)mMp3.getDrawable();
                if (realdelete) {
                    mp3Drawable.stop();
                } else {
                    mp3Drawable.start();
                }
            }
        }
    }
    @Override
    public void onShareScreenState(String peerId, int state) {
        // State 0 removes the screen fragment, refreshes tiles and stops the screen stream; state
        // 1 closes the whiteboard's PPT video and shows the screen fragment, adding it only once.
        if (state == 0) {
            removeScreenFragment();
            changeVideoState();
            YSRoomInterface.getInstance().unPlayScreen(peerId);
            video_container.setVisibility(View.GONE);
        } else if (state == 1) {
            if (screenFragment == null){
                screenFragment = ScreenFragment.getInstance();
            }
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            if(wbFragment != null){
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
            }
            screenFragment.setPeerId(peerId);
            if(!screenFragment.isAdded()){
                video_container.setVisibility(View.VISIBLE);
                transaction.replace(R.id.video_container,screenFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }
    @Override
    public void onShareFileState(String peerId, int state) {
        // Same flow as screen sharing, with the file fragment and file stream.
        if (state == 0) {
            removeMovieFragment();
            changeVideoState();
            YSRoomInterface.getInstance().unPlayFile(peerId);
            video_container.setVisibility(View.GONE);
        } else if (state == 1) {
            if (movieFragment == null) {
                movieFragment = MovieFragment.getInstance();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(wbFragment != null){
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
            }
            movieFragment.setShareFilePeerId(peerId);
            if(!movieFragment.isAdded()){
                video_container.setVisibility(View.VISIBLE);
                transaction.replace(R.id.video_container,movieFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }
    @Override
    public void onShareMediaState(String peerId, int state,
                                  Map<String, Object> propertites) {
        // On stop, a video share removes the fragment and refreshes tiles, and an audio share
        // hides the teacher's controller or the others' icon.
        if (state == 0) {
            if (Tools.isTrue(propertites.get("video"))) {
                removeVideoFragment();
                changeVideoState();
            } else if (Tools.isTrue(propertites.get("audio"))) {

                if(YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER){
                    mMp3Controller.setVisibility(View.GONE);
                }else{
                    mMp3.setVisibility(View.GONE);
                }
            }

        } else if (state == 1) {
            // An mp4 share closes the draw popup, hides tile surfaces and the whiteboard's PPT
            // video, then shows the video fragment.
            if (RoomSession.isPublishMp4) {
                mDrawView.dismissPop();
                hideVideo();
                if(wbFragment != null){
                    WhiteBoradConfig.getsInstance().closeNewPptVideo();
                }
                readyForPlayVideo(peerId, propertites);
            }
            // For mp3 the teacher gets the controller, others an animated icon loaded as a GIF,
            // which onUpdateAttributeStream later starts and stops.
            if (RoomSession.isPublishMp3) {
                if(YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER){
                    mMp3Controller.setVisibility(View.VISIBLE);
                }else{
                    mMp3.setVisibility(View.VISIBLE);
                    Glide.with(this)
                            .asGif()
                            .load(R.drawable.ys_mp3)
                            .into(mMp3);
                }
            }
        }
    }
    @Override
    public void onVideoStatsReport(String id, YSVideoStatsReport result) {
        // Only the own stats update the action bar network display.
        if (YSRoomInterface.getInstance().getMySelf().peerId.equals(id)) {
            mActionbar.setNetState(true);
            mActionbar.setNet(result);
        }
    }


    @Override
    public void onInfo(int code, String result) {
        super.onInfo(code, result);
        // Code 1506 before class restores the own tile.
        if (code == 1506) {
            if (!RoomSession.isClassBegin) {
                playSelfBeforeClassBegin();
            }
        }
    }


    @Override
    public void cameraClickListener(int selectImageType) {
        // The local camera is paused once, with isPauseLocalVideo guarding against a second pause;
        // isBackApp makes onStart broadcast the return from the camera.
        mSelectImageType = selectImageType;
        if (!isPauseLocalVideo) {
            YSRoomInterface.getInstance().pauseLocalCamera();
            isPauseLocalVideo = !isPauseLocalVideo;
        }
        isOpenCamera = true;
        isBackApp = true;
        PhotoUtils.openCamera(this);
    }

    @Override
    public void photoClickListener(int selectImageType) {
        // The album opens with the select type stored for onActivityResult.
        mSelectImageType = selectImageType;
        isBackApp = true;
        PhotoUtils.openAlbum(this);
    }



    @Override
    public void onChatListImageClick(String url) {
        // The full-screen viewer is created on first use and reused.
        if (mFullScreenImageView == null)
            mFullScreenImageView = new FullScreenImageView(this, mRootView);
        mFullScreenImageView.show(url);
    }

    @Override
    public void isShow(boolean isShow) {
        // Called by the answer popup; dispatchTouchEvent reads this flag.
        this.PopState = isShow;
    }
    @Override
    public void onKeyBoardHeight(int keyHeight) {
        super.onKeyBoardHeight(keyHeight);
        mChatView.setKeyBoardHeight(keyHeight);
    }
    @Override
    public void onWidgetClick(int type) {
        // Types 1 and 1007 return all tiles to the strip, 1001 opens the answer popup unless
        // answering is disabled, and 1002 and 1003 open the camera or album with type 102; the
        // popup's dismiss callback runs after each type.
        switch (type){
            case 1:
                recoveryAllVideoTtems();
                break;
            case 1007:
                recoveryAllVideoTtems();
                break;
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
    private void recoveryAllVideoTtems(){
        // Pending drags are dropped; moved tiles send a no-move signal only after class begins,
        // then all tiles are reset and the layout is rebuilt.
        stuMoveInfoMap.clear();
        if(videoItems != null && videoItems.size() > 0) {
            Collection<YSVideoView> items = videoItems.values();
            for (YSVideoView videoItem : items) {
                if (videoItem.isMoved() && RoomSession.isClassBegin) {
                    SendingSignalling.getInstance().sendStudentNoMove(videoItem.getPeerId());
                }
                videoItem.setMoved(false);
                videoItem.setSplitScreen(false);
            }
        }
        do1vsnStudentVideoLayout();
    }
}
