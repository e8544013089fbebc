/*
 * Runs a live-class screen in portrait. A video area at the top shows the teacher's camera or
 * screen share, and above it sits a strip of up to four student tiles. Below is a four-page pager
 * for document, room, chat and questions. Room callbacks from the base activity add, play or
 * remove tiles and update placeholders. Remote pub and del messages open or close the lucky-draw,
 * roll-call, vote and mic-request UI, and set red dots on tabs. Popup messages that arrive while
 * the video is in landscape full screen are buffered and replayed once portrait returns.
 */
package com.daldatia.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.adapter.MessagesAdapter;
import com.daldatia.adapter.MyFragmentPagerAdapter;
import com.daldatia.base.BaseActivity_YS;
import com.daldatia.bean.ListRoomItemBean;
import com.daldatia.bean.MessageBean;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.DialogTool;
import com.daldatia.fragment.DocPageFragment;
import com.daldatia.fragment.LivePageFragemnt;
import com.daldatia.fragment.MessagePageFragment;
import com.daldatia.fragment.QuestionPageFragment;
import com.daldatia.fragment.VideoFragment;
import com.daldatia.manage.LiveRoomManage;
import com.daldatia.manage.RoomInfo;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.LuckDrawPopupWindow;
import com.daldatia.popupwindow.TimerPopupWindow;
import com.daldatia.utils.AnimationUtil;
import com.daldatia.utils.StatusBarUtils;
import com.daldatia.utils.Tools;
import com.daldatia.view.FullScreenImageView;
import com.daldatia.view.VideoControllerView;
import com.daldatia.view.yswidget.YSSmileLoading;
import com.daldatia.view.yswidget.YSVideoView;
import com.daldatia.view.yswidget.YSViewPager;
import com.quavero.media.entity.YSVideoFrame;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.quavero.room.entity.YS_VIDEO_TYPE;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.bean.RoomCacheMessage;
import com.belbezo.listener.GestureViewBinder;
import com.belbezo.manage.RoomControler;
import com.belbezo.manage.SharePadMgr;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>大班课界面
 */

public class LiveActivity extends BaseActivity_YS implements MessagesAdapter.OnChatListImageClickListener, ViewPager.OnPageChangeListener, VideoControllerView.OnVideoControllerListener, VideoFragment.OnVideoListener, DocPageFragment.onReturnScale {

  private TabLayout mTabLayout;
  private FrameLayout mVideoArea;
  private RelativeLayout mDocArea;
  private YSViewPager mViewPager;
  private VideoControllerView mVideoController;
  private YSVideoView mVideoView; // 展示视频画面
  private LinearLayout mLlMicStu; // 连麦
  private DocPageFragment mDocPage; //文档课件
  /**
   * Peer id of the teacher, set when a teacher joins. It is used to look up the teacher's publish
   * state for screen sharing, renderer detach and document full screen. It is cleared to an empty
   * string in onDestroy.
   */
  private String mCurPeerId;

  /**
   * Tab titles in pager order: index 0 document, 1 room, 2 chat, 3 questions. The red-dot indices
   * used across the class refer to these positions.
   */
  private List<String> tabs = new ArrayList<>();
  private LivePageFragemnt mClassRoomPage;
  private MessagePageFragment mMessagePage;

  private GestureViewBinder binder;
  /**
   * Height and width parts of the room's aspect ratio, read once in initUI. They size the video
   * area, the mic strip and the shrunken main video.
   */
  private int hid_ratio;//宽高比例
  private int wid_ratio;
  private FrameLayout mLive;

  private YSSmileLoading mLoadingView;
  private QuestionPageFragment mQuestionPage;
  /**
   * Created lazily by doVoteStart and set back to null when removed, so a later vote builds a
   * fresh view.
   */
  private VoteView mVoteView;
  private boolean mPauseMedia;
  /**
   * Set by switchFullscreen. The back key checks it to leave the document's mp4 full screen.
   */
  private boolean mDocFullScreen; // the shared mp4 is full screen

  /**
   * Built on the first chat-image click and reused for later clicks.
   */
  private FullScreenImageView mFullScreenImageView;

  @Override
  public int setLayoutResourceID() {
    return R.layout.activity_live_ys;
  }

  @Override
  public void initUI() {
    StatusBarUtils.setColor(this, getResources().getColor(R.color.actionbar_bg));
    // The order of adds must match the fragment order in setupWithViewPager, because titles and
    // pages are paired by index.
    tabs.add(getString(R.string.file));
    tabs.add(getString(R.string.room));
    tabs.add(getString(R.string.chat));
    tabs.add(getString(R.string.inquiry));

    // MIC_MARGIN is static and is only set here. addYSVideoView and layoutMicStu read it, so they
    // depend on initUI having run.
    MIC_MARGIN = ScreenUtils.getInstance().dp2px(2.0f);

    mVideoArea = findViewById(R.id.fl_video_area);
    mDocArea = findViewById(R.id.ll_Doc_area);
    mTabLayout = findViewById(R.id.tab_layout);
    mViewPager = findViewById(R.id.view_pager);
    mVideoController = findViewById(R.id.controller);
    mLive = findViewById(R.id.live);
    mLlMicStu = findViewById(R.id.ll_mic_stu);
    mLoadingView = findViewById(R.id.loading);


    mVideoView = findViewById(R.id.ys_video);
    // The main view starts on the no-teacher placeholder until a teacher joins or publishes.
    mVideoView.showLiveNoAdmin();
    mVideoView.setVideoMode(true);

    // Creates the four fragments, including mMessagePage, and links the TabLayout.
    // addTabToTabLayout needs those tabs to exist, and the setRootView call below needs
    // mMessagePage.
    setupWithViewPager();
    addTabToTabLayout();

    mMessagePage.setRootView(mLive);

    mViewPager.addOnPageChangeListener(this);
    mVideoController.setOnVideoControllerListener(this);

    // The ratios and mScreenWidth must be set before layoutMicStu runs, because its size math uses
    // all three.
    hid_ratio = RoomInfo.getInstance().getHid_ratio();
    wid_ratio = RoomInfo.getInstance().getWid_ratio();
    mScreenWidth = ScreenUtils.getInstance().getScreenSize()[0];
    LinearLayout.LayoutParams videoRootLayoutParam = (LinearLayout.LayoutParams) mVideoArea.getLayoutParams();
    // Multiplying before dividing keeps integer precision. For mScreenWidth 1080 and a ratio of 9:16: 1080
    // * 9 / 16 = 607 px. A wid_ratio of 0 throws ArithmeticException.
    videoRootLayoutParam.height = mScreenWidth * hid_ratio / wid_ratio;//按宽高比例设置视频区高度
    mVideoArea.setLayoutParams(videoRootLayoutParam);

    layoutMicStu();

    // Binds gesture handling on the video area to the main video view. bind can return null, hence
    // the check.
    binder = GestureViewBinder.bind(this, mVideoArea, mVideoView);
    if (binder != null){
      binder.setFullGroup(true);
    }

  }

  @Override
  protected void onStart() {
    super.onStart();
    // The loader stays up until onRoomJoin hides it.
    if (!RoomSession.isInRoom){
      mLoadingView.show();
    }
  }

  @Override
  public void onConnectionLost(){
    super.onConnectionLost();
    // After a lost connection the live-room data is reset and the loader covers the screen again
    // until the room is rejoined.
    LiveRoomManage.getInstance().reset();
    mLoadingView.show();
  }

  /**
   * Student tiles keyed by peer id, kept in step with the children added to mLlMicStu.
   * addYSVideoView caps the map at four entries.
   */
  private Map<String, YSVideoView> mMicStuMap = new HashMap<>();
  private static int MIC_MARGIN ;
  /**
   * Peer id taken from the last UpperwheatSort message. micMsgCommit passes it to pubMsg. It stays
   * empty until such a message arrives.
   */
  private String mMicSignId = "";
  /**
   * True between the UpperwheatSort pub and its del; while set, removing the local user's tile
   * calls micSpeech.
   */
  private boolean canOpenMic;

  /**
   * Adds a tile only for a non-teacher without one, while fewer than four exist. The tile is
   * inserted as the first child of the strip and registered in mMicStuMap.
   */
  private void addYSVideoView(RoomUser roomUser) {
    String peerId = roomUser.peerId;
    if (mMicStuMap.size() >= 4 || mMicStuMap.containsKey(peerId) || roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
      return;
    }
    // doLayoutVideoVideo only posts its work, so the posted code sees the map after the put below.
    // The third tile is therefore the one that shrinks the main video.
    doLayoutVideoVideo();
    YSVideoView ysVideoView = new YSVideoView(this);
    // Puts the tile's surface above the main video's surface so both render. doLayoutVideoVideo
    // takes the main view off the top.
    ysVideoView.setZOrderOnTop(true);
    ysVideoView.setZOrderMediaOverlay(true);
    ysVideoView.hideGift();
    ysVideoView.setName(roomUser.nickName);
    ysVideoView.setPenVisibility(View.GONE);
    ysVideoView.setPeerId(peerId);
    mLlMicStu.addView(ysVideoView, 0);
    mMicStuMap.put(peerId, ysVideoView);

    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ysVideoView.mVideoView.getLayoutParams();
    layoutParams.height = mLlMicStu.getHeight();
    // Tile width is a quarter of the strip after three gaps. For a strip 1068 px wide and a margin
    // of 6: (1068 - 18) / 4 = 262 px. Height follows the strip's current measured height.
    layoutParams.width = (mLlMicStu.getWidth() - (3 * MIC_MARGIN )) / 4;
    // The first tile gets no margin. Each later tile gets a right margin that separates it from
    // the tiles added before it.
    if (mMicStuMap.size() > 1) {
      layoutParams.rightMargin = MIC_MARGIN;
    }
    ysVideoView.mVideoView.setLayoutParams(layoutParams);
  }

  /**
   * Removes a student's tile. It stops pulling that peer's video and audio, releases the view,
   * drops it from the strip and map, then relayouts. Teachers and peers without a tile are
   * ignored.
   */
  private void removeYSVideoView(RoomUser roomUser) {
    String peerId = roomUser.peerId;
    if (!mMicStuMap.containsKey(peerId) || roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
      return;
    }
    // When the local user's tile goes while mic requests are open, micSpeech is called again. This
    // is the same call UpperwheatSort makes.
    if (peerId.equals(YSRoomInterface.getInstance().getMySelf().peerId) && canOpenMic){
      mVideoController.micSpeech();
    }
    YSVideoView ysVideoView = mMicStuMap.get(peerId);
    if (ysVideoView == null) {
      return;
    }
    // The streams are unplayed before release so nothing keeps rendering into a released view.
    YSRoomInterface.getInstance().unPlayVideo(peerId);
    YSRoomInterface.getInstance().unPlayAudio(peerId);
    ysVideoView.release();
    mLlMicStu.removeView(ysVideoView);
    mMicStuMap.remove(peerId);
    // With two or fewer tiles left, the posted layout returns the main video to its full size.
    doLayoutVideoVideo();
  }

  /**
   * Returns null for any peer without a tile. Callers use the null to skip tile updates for
   * teachers and non-speaking users.
   */
  private YSVideoView getMicStu(String peerId) {
    if (!mMicStuMap.containsKey(peerId)) {
      return null;
    }
    return mMicStuMap.get(peerId);
  }

  /**
   * Resizes the main video to fit the tile count. With more than two tiles it shrinks to sit
   * beside the centred strip; otherwise it fills the area and the strip hugs the end edge.
   */
  private void doLayoutVideoVideo(){
    if (mVideoArea == null || mLlMicStu == null || mVideoView == null) {
      return;
    }
    // The post defers the work until queued layout has run, so the area and strip heights read
    // below are measured values.
    mVideoArea.post(new Runnable() {
      @Override
      public void run() {
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so with two or fewer tiles the main video
        // fills the area.
        int videoHeight = -1;
        int videoWidth = -1;

        if (mMicStuMap.size() > 2) {
          FrameLayout.LayoutParams micLayoutParams = (FrameLayout.LayoutParams) mLlMicStu.getLayoutParams();
          // Example: area 607 px, strip 149 px, bottom margin 0. Height is 607 - 149 = 458, and
          // width is 458 * 16 / 9 = 814 for a 9:16 ratio.
          videoHeight = mVideoArea.getHeight() - micLayoutParams.height - micLayoutParams.bottomMargin * 2;
          videoWidth = videoHeight * wid_ratio / hid_ratio;
          mLlMicStu.setGravity(Gravity.CENTER);
        } else {
          mLlMicStu.setGravity(Gravity.END);
        }

        // Takes the main surface off the top layer so the tiles' on-top surfaces are not hidden
        // behind it.
        mVideoView.setZOrderOnTop(false);
        mVideoView.setZOrderMediaOverlay(false);
        FrameLayout.LayoutParams mainVideo = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        mainVideo.height = videoHeight;
        mainVideo.width = videoWidth;
        mVideoView.setLayoutParams(mainVideo);
      }
    });
  }

  private void layoutMicStu() {
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLlMicStu.getLayoutParams();
    // The strip spans the screen minus one margin on each side.
    layoutParams.width = mScreenWidth - 2 * MIC_MARGIN;
    // Strip height is one tile width scaled by the room ratio. For mScreenWidth 1080, a margin of 6 and a
    // ratio of 9:16: (1080 - 18) / 4 = 265, and 265 * 9 / 16 = 149 px. Integer division truncates
    // at each step.
    layoutParams.height = (mScreenWidth - 3 * MIC_MARGIN) / 4 * hid_ratio / wid_ratio;
    mLlMicStu.setLayoutParams(layoutParams);
  }
  /**
   * Gives each existing tab a custom view holding the title. setRemindRedpointState later finds
   * the red-dot view inside it.
   */
  private void addTabToTabLayout() {
    for (int i = 0; i < tabs.size(); i++) {
      TabLayout.Tab tab = mTabLayout.getTabAt(i);
      if (null == tab) continue;
      View inflate = View.inflate(this, R.layout.ys_home_tab_customview, null);
      TextView title = inflate.findViewById(R.id.ys_tab_title);
      title.setText(tabs.get(i));
      tab.setCustomView(inflate);
    }
  }

  /**
   * Shows a tab's red dot only if that tab is not the current page, and hides it only if it is.
   * For example, a chat message arriving while page 2 is shown leaves no dot. onPageSelected
   * clears the dot of each page the user opens.
   */
  private void setRemindRedpointState(int index, int visibility) {
    if (mTabLayout == null || index < 0 || index >= tabs.size()) {
      return;
    }

    TabLayout.Tab tabItem = mTabLayout.getTabAt(index);
    if (tabItem == null) {
      return;
    }
    View customView = tabItem.getCustomView();
    if (customView == null) {
      return;
    }
    View remindRedpoint = customView.findViewById(R.id.ys_tab_redpoint);
    if (visibility == View.VISIBLE && mViewPager.getCurrentItem() != index ||
            visibility == View.GONE && mViewPager.getCurrentItem() == index) {
      remindRedpoint.setVisibility(visibility);
    }
  }



  /**
   * 初始化ViewPage
   */
  private void setupWithViewPager() {
    // Fragment order must match the tabs list: document, room, chat, questions.
    List<Fragment> datas = new ArrayList<>();

    datas.add(mDocPage = new DocPageFragment());
    datas.add(mClassRoomPage = new LivePageFragemnt());
    datas.add(mMessagePage = new MessagePageFragment());
    mQuestionPage = new QuestionPageFragment();
    datas.add(mQuestionPage);

    // Passes this activity as both listeners the document page takes; setScale and
    // switchFullscreen below are among its callbacks.
    mDocPage.setListener(this, this);//监听

    MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
    adapter.addTitlesAndFragments(tabs, datas);

    mViewPager.setAdapter(adapter);
    // A limit of 4 keeps all four pages alive, so the notifyDataSetChanged calls from room
    // callbacks reach pages that are already built.
    mViewPager.setOffscreenPageLimit(4);
    mTabLayout.setupWithViewPager(mViewPager);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    setRemindRedpointState(position, View.GONE);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onRoomJoin(){
    super.onRoomJoin();

    mLoadingView.hide();

    // Before class, chat is set up for pre-class interaction when the room control allows it.
    if (mMessagePage != null && RoomControler.isPreClassInteraction()){
      mMessagePage.updateViewState(false);
    }
  }
  @Override
  public void onUserJoined(RoomUser roomUser, boolean isInList) {

    // Any arrival whose role is not 4 and who was not already in the initial user list flags the
    // chat tab.
    if (roomUser.role != 4 && !isInList) {
      setRemindRedpointState(2, View.VISIBLE);
    }

    // For a teacher, the id is recorded and the placeholder is picked from the publish state. The
    // early return means a teacher never gets a tile.
    if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
      mCurPeerId = roomUser.peerId;
      if (roomUser.publishState == RoomUser.PUBLISH_STATE_NONE) {
        mVideoView.showLiveNoAdmin();
        if (!RoomSession.isClassBegin){
          mVideoView.showLiveTeacherJoinRoomState();
        }
      } else if (roomUser.publishState != 2 && roomUser.publishState != RoomUser.PUBLISH_STATE_BOTH) {
        mVideoView.showLiveNoVideo();
      }
      if (mMessagePage != null){
        mMessagePage.notifyDataSetChanged();
      }
      return;
    }
    if (roomUser.role == RoomUser.ROLE_TYPE_ASSISTANT) {
      if (mMessagePage != null){
        mMessagePage.notifyDataSetChanged();
      }
    }
  }



  @Override
  public void onUserLeft(RoomUser roomUser) {
    if (roomUser == null) {
      return;
    }

    // Mirrors onUserJoined: any departure whose role is not 4 flags the chat tab.
    if (roomUser.role != 4) {
      setRemindRedpointState(2, View.VISIBLE);
    }

    if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
      mVideoView.showLiveNoAdmin();
      mVideoView.hideTeacherJoinRoomState();
      if (mMessagePage != null){
        mMessagePage.notifyDataSetChanged();
      }
    }

    if (roomUser.role == RoomUser.ROLE_TYPE_ASSISTANT) {
      if (mMessagePage != null){
        mMessagePage.notifyDataSetChanged();
      }
    }

    // A departing student's tile is removed along with its streams.
    if (mMicStuMap.containsKey(roomUser.peerId)) {
      removeYSVideoView(roomUser);
    }
  }



  @Override
  public void onUserPropertyChanged(RoomUser roomUser, Map<String, Object> map, String cause) {
    super.onUserPropertyChanged(roomUser, map, cause);

    // Nothing is done for a null user or an empty map.
    if (map == null || map.size() <= 0 || roomUser == null) {
      return;
    }
    for (Map.Entry<String, Object> item : map.entrySet()) {
      String key = item.getKey();
      // Only a change to publishstate acts, through changerPublihState, which drops the tile of a
      // student who stopped publishing.
      if ("publishstate".equals(key)) {
        changerPublihState(roomUser);
      }
    }
  }

  /**
   * Shows a tile's mic level for non-teachers who have a tile.
   */
  @Override
  public void onAudioVolume(String peerId, int volume) {
    super.onAudioVolume(peerId, volume);

    RoomUser user = YSRoomInterface.getInstance().getUser(peerId);
    if (user == null || TextUtils.isEmpty(peerId)){
      return;
    }

    if (user.role == RoomUser.ROLE_TYPE_TEACHER){
      return;
    }

    YSVideoView vt = getMicStu(peerId);
    if (vt == null){
      return;
    }

    // Volume buckets: 5000 gives level 1, 15000 gives 2, 25000 gives 3. Values above 30000 make no
    // call, so the level stays as it was. Users not publishing audio get a closed mic icon.
    if (user.publishState == RoomUser.PUBLISH_STATE_AUDIOONLY || user.publishState == RoomUser.PUBLISH_STATE_BOTH){
      if (volume <= 10000){
        vt.setMicVolume(1);
      } else if (volume <= 20000){
        vt.setMicVolume(2);
      } else if (volume <= 30000){
        vt.setMicVolume(3);
      }
    } else {
      vt.openMic(false);
    }
  }

  @Override
  public void onUserAudioStatus(String peerId, int isOn) {
    if (YSRoomInterface.getInstance().getUser(peerId) == null){
      return;
    }

    // Only 1 plays the audio; every other value stops it.
    if (isOn == 1){
      playAudio(peerId);
    } else {
      unPlayAudio(peerId);
    }
  }

  @Override
  public void onUserVideoStatus(String peerId, int isOn) {

    RoomUser user = YSRoomInterface.getInstance().getUser(peerId);
    if (user == null){
      return;
    }

    // Only 1 plays the video; every other value stops it.
    if (isOn == 1){
      playVideo(user);
    } else {
      unPlayVideo(user);
    }
  }

  @Override
  public void onUpdateAttributeStream(String id, long timestamp, boolean inList, Map<String, Object> attrs) {
    super.onUpdateAttributeStream(id, timestamp, inList, attrs);
    // The pause flag is cached in mPauseMedia. Audio-only media goes to the controller's mp3
    // control, and video-plus-audio media goes to the document page.
    boolean isVideoFile = Tools.isTrue(attrs.get("video"));
    boolean isAudioFile = Tools.isTrue(attrs.get("audio"));
    mPauseMedia = Tools.isTrue(attrs.get("pause"));


    if (!isVideoFile && isAudioFile) {
      mVideoController.pauseMp3(mPauseMedia);
    }
    if (isVideoFile && isAudioFile) {
      mDocPage.pauseMedia(mPauseMedia);
    }
  }

  /**
   * Starts or stops shared media. The activity first drops out of landscape full screen. A state
   * of 1 starts and any other value stops.
   */
  @Override
  public void onShareMediaState(String gid, int state, Map<String, Object> attrs) {

    boolean isVideoFile = Tools.isTrue(attrs.get("video"));
    boolean isAudioFile = Tools.isTrue(attrs.get("audio"));

    if (mVideoController.isFullScreen()) {
        setScreenPortrait();
    }

    if (isVideoFile && isAudioFile) {
      if (state == 1) {
        mDocPage.playVideo(gid, attrs);
      } else {
        mDocPage.stopVideo();
      }
    }

    // Audio-only sharing toggles the controller's mp3 display.
    if (!isVideoFile && isAudioFile) {
      mVideoController.showMp3(state == 1);
    }

  }

  /**
   * A state of 0 stops the screen share. Any other state needs the teacher. If the teacher's
   * publish state is 2 or 3, the teacher video is unplayed first, and onDetachRendererFromResult
   * then picks playScreen when RoomSession.isShareScreen is set. Otherwise the screen is played
   * directly.
   */
  @Override
  public void onShareScreenState(String peerId, int state) {

    if (state == 0){
      //停止屏幕共享
      unPlayScreen(peerId);
    } else {
      //拉屏幕共享
      RoomUser user = YSRoomInterface.getInstance().getUser(mCurPeerId);
      if (user == null){
        return;
      }

      int videoMode = user.publishState;//讲台视频
      if (videoMode == 2 || videoMode == 3){
        unPlayVideo(user);
      } else {
        playScreen();
      }
    }

  }

  @Override
  public void onFirstVideoFrame(String peerId, int width, int height, int elapsed) {
    super.onFirstVideoFrame(peerId, width, height, elapsed);
    // Only an elapsed value of 103 hides the document page's mp4 loader.
    if (mDocPage != null && elapsed == 103){
      mDocPage.hideMp4Loading();
    }
  }

  @Override
  public void onDetachRendererFromResult(String streamId, YS_VIDEO_TYPE type) {
    super.onDetachRendererFromResult(streamId, type);

    // After a teacher renderer detaches, this picks what the main view shows next: screen share,
    // teacher video, or the no-video placeholder.
    RoomUser user = YSRoomInterface.getInstance().getUser(mCurPeerId);

    if (user == null){
      return;
    }

    // The match is a substring test, so any stream id containing the teacher's peer id counts.
    if (streamId.contains(mCurPeerId)){
      int videoMode = user.publishState;//讲台视频

      if (RoomSession.isShareScreen) {
        playScreen();
      } else {
        if (videoMode == 2 || videoMode == 3){
          playVideo(user);
        } else {
          mVideoView.showLiveNoVideo();
        }
      }

    }
  }

  /**
   * 播放屏幕共享
   */
  private void playScreen(){
    // Plays the teacher's screen into the main view, so mCurPeerId must already hold the teacher's
    // id.
    mVideoView.setSurfaceViewVisibility(View.VISIBLE);
    mVideoView.playScreen(mCurPeerId);
    mVideoView.hidePlaceHolder();
    mVideoController.setIntercept(false);
  }

  /**
   * 停止屏幕共享
   */
  private void unPlayScreen(String peerId){
    // Also resets the gesture binder, so any zoom or pan on the main view is undone.
    YSRoomInterface.getInstance().unPlayScreen(peerId);
    mVideoView.setSurfaceViewVisibility(View.GONE);
    mVideoController.setIntercept(true);
    if (binder != null){
      binder.reset();
    }
  }

  /**
   * The teacher's video goes to the main view only when no screen share is active. A student gets
   * a tile, created if needed. Any other role is ignored.
   */
  private void playVideo(RoomUser ysUser) {
    if (ysUser == null) {
      return;
    }

    if (ysUser.role == RoomUser.ROLE_TYPE_TEACHER && !RoomSession.isShareScreen){
      mVideoView.setSurfaceViewVisibility(View.VISIBLE);
      mVideoView.playVideo(ysUser.peerId);
      mVideoView.hidePlaceHolder();
      mVideoController.setIntercept(true);
      if (binder != null){
        binder.reset();
      }
    } else if (ysUser.role == RoomUser.ROLE_TYPE_STUDENT) {
      addYSVideoView(ysUser);
      YSVideoView vt = getMicStu(ysUser.peerId);
      if (vt == null) {
        return;
      }
      vt.playVideo(ysUser.peerId);
      vt.hidePlaceHolder();
    }

  }

  private void unPlayVideo(RoomUser ysUser) {

    if (ysUser == null){
      return;
    }

    // The pull is stopped for every role. A student's tile stays with a no-video placeholder
    // unless the user no longer publishes anything, in which case it is removed.
    YSRoomInterface.getInstance().unPlayVideo(ysUser.peerId);

    if (ysUser.role == RoomUser.ROLE_TYPE_TEACHER) {
      mVideoView.showLiveNoVideo();
    }

    YSVideoView vt = getMicStu(ysUser.peerId);
    if (vt == null) {
      return;
    }

    vt.showLiveNoVideo();

    if (ysUser.getPublishState() == RoomUser.PUBLISH_STATE_NONE){
      removeYSVideoView(ysUser);
    }

  }

  /**
   * Stops the peer's audio and, if the peer has a tile, shows its mic closed.
   */
  private void unPlayAudio(String peerId) {
    YSRoomInterface.getInstance().unPlayAudio(peerId);

    YSVideoView vt = getMicStu(peerId);
    if (vt == null) {
      return;
    }
    vt.openMic(false);
  }

  /**
   * Plays the peer's audio and, if the peer has a tile, shows its mic open.
   */
  private void playAudio(String peerId) {
    YSRoomInterface.getInstance().playAudio(peerId);

    YSVideoView vt = getMicStu(peerId);
    if (vt == null) {
      return;
    }
    vt.openMic(true);
  }



  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Back in portrait, messages buffered during landscape full screen are replayed in arrival
    // order and the buffer is cleared.
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 代表竖屏
      //执行缓存消息
      if (mHomeMessageBuffer != null && mHomeMessageBuffer.size() > 0) {
        // Uses the same RoomSession.class lock as addHomeMessageToBuffer, so no message is
        // buffered halfway through a replay.
        synchronized (RoomSession.class) {
          for (RoomCacheMessage msg : mHomeMessageBuffer) {
            Object[] objs = msg.getObjects();
            // The indices follow the argument order of addHomeMessageToBuffer: name, time (boxed
            // to Long), data, isVisibility and extension data. Replays pass an empty peer id.
            onRemotePubMsg("", (String) objs[0], (Long) objs[1], objs[2], (Boolean) objs[3], (JSONObject) objs[4]);
          }
          mHomeMessageBuffer.clear();
        }
      }
    }

    // Relayouts the main video after every configuration change, since area sizes change with
    // orientation.
    doLayoutVideoVideo();
  }

  @Override
  public void onRenderVideoFrame(YSVideoFrame ysVideoFrame, int mVideoWidthHeightStatus) {
    super.onRenderVideoFrame(ysVideoFrame, mVideoWidthHeightStatus);
  }

  /**
   * Called by the video controller to enter or leave landscape full screen.
   */
  @Override
  public void fullScreen(boolean isFullscreen) {
    if (isFullscreen) {
      setScreenLandscape();
    } else {
      setScreenPortrait();
    }
  }

  /**
   * The controller's close button leaves full screen first and asks to sign out otherwise.
   */
  @Override
  public void close() {
    if (mVideoController.isFullScreen()){
      setScreenPortrait();
    } else {
      DialogTool.signOutDialog(this);
    }
  }

  //发送举手申请
  @Override
  public void askMic() {
    // The value 0 sends a plain request; the allow or refuse handling sends 1.
    micMsgCommit(0);
  }

  /**
   * Publishes a TestSortCommit message whose id carries the local peer id, so each user has one
   * entry. Its actions object maps the peer id to a JSON string of id, name and current time, with
   * modify set to upper and type sort. On a JSONException the trace is printed and nothing is
   * sent.
   */
  private void micMsgCommit(int upper) {
    RoomUser me = YSRoomInterface.getInstance().getMySelf();
    try {
      JSONObject object = new JSONObject();
      object.put("id", me.peerId);
      object.put("name", me.nickName);
      object.put("time", System.currentTimeMillis());

      JSONObject mreaddedset = new JSONObject();
      mreaddedset.put(me.peerId, object.toString());

      Map<String, Object> map = new HashMap<String, Object>();
      map.put("actions", mreaddedset);
      map.put("modify", upper);
      map.put("type", "sort");

      YSRoomInterface.getInstance().pubMsg("TestSortCommit", "TestSortCommit_" + me.peerId,
              Msg_ToID_Type.__none.name(), new JSONObject(), false, mMicSignId, me.peerId, map);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key closes the vote, then chat, then the video's or the mp4's full screen, and
    // otherwise asks to sign out. It is always consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (mVoteView != null && mVoteView.isShow()){
        mLive.removeView(mVoteView);
        mVoteView = null;
        return true;
      }
      if (mMessagePage.isChatShow()) {
        mMessagePage.removeChatView();
        return true;
      }
      if (mVideoController.isFullScreen()) {
        setScreenPortrait();
        return true;
      }
      if (mDocFullScreen) {
        VideoFragment.getInstance().setFullScreen(false);
        return true;
      }
      DialogTool.signOutDialog(this);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  //收到房间销毁
  @Override
  public void onRoomLeave() {
    LiveRoomManage.getInstance().reset();
    SharePadMgr.getInstance().resetInstance();
    YSRoomInterface.getInstance().destroy();
    finish();
  }

  @Override
  public void onMessageReceived(RoomUser roomUser, JSONObject data) {
    // optString yields an empty string for absent keys, so a missing toUserID counts as a public
    // message.
    String time = data.optString("time");
    String content = data.optString("msg");
    String msgtype = data.optString("msgtype");

    String toUserNickname = data.optString("toUserNickname");
    String toUserId = data.optString("toUserID");
    RoomUser meUser = YSRoomInterface.getInstance().getMySelf();
    String thumbImagePath = null;
    // For images, the content must split on dots into exactly two parts to be shown. For example,
    // abc.png becomes abc-1.png, prefixed with the protocol and the file server URL. Names with no
    // dot or several dots are not added to any list.
    if (msgtype.equals("onlyimg")) {
      String[] splits = content.split("\\.");
      if (splits.length == 2){
        thumbImagePath = splits[0] + "-1" + "." + splits[1];
        thumbImagePath = RoomVariable.protocol + WhiteBoradConfig.getsInstance().getFileServierUrl() + thumbImagePath;
        MessageBean.MessageItemForImages imageLeft = new MessageBean.MessageItemForImages(roomUser.peerId, roomUser.nickName, time, msgtype, false, thumbImagePath);
        RoomSession.messages.add(imageLeft);
      }
    } else {
      boolean toSome = true;
      // Public messages become the controller's current message and are stored without a recipient
      // name.
      if (TextUtils.isEmpty(toUserId)) {
        mVideoController.setmCurrentMessage(content);
        toUserNickname = null;
        toSome = false;
      }

      MessageBean chat = null;
      // Own messages also go to myselfMessages, and the teacher's go to adminMessages. Every text
      // message lands in RoomSession.messages.
      if (meUser.peerId.equals(roomUser.peerId)) {//右
        chat = new MessageBean.MessageItemForSelf(roomUser.peerId, roomUser.nickName, time, msgtype, content, toSome, toUserNickname);
        RoomSession.myselfMessages.add(chat);
      } else {//左
        chat = new MessageBean.MessageItemForOthers(roomUser.peerId, roomUser.nickName, time, msgtype, content, toSome);
        if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {//老师发言   咨询页数据
          RoomSession.adminMessages.add(chat);
        }
      }

      //聊天页所有消息
      RoomSession.messages.add(chat);
    }

    //刷新聊天页
    if (mMessagePage != null) {
      mMessagePage.notifyDataSetChanged();

      // thumbImagePath stays null for text and for image names that did not split; public ones
      // add a danmu.
      if (TextUtils.isEmpty(thumbImagePath) && TextUtils.isEmpty(toUserId)){
        mVideoController.addDanmu();//新增一个弹幕
      }

      // Every received message flags the chat tab, which still only shows the dot when chat is not
      // the current page.
      setRemindRedpointState(2, View.VISIBLE);
    }
  }

  @Override
  public void onError(int code, String error) {
    // Code 0 refreshes the room page and returns when that page exists. Code 10002 resets the
    // live-room data.
    if (code == 0) {
      if (mClassRoomPage != null) {
        mClassRoomPage.notifyDataSetChanged();
        return;
      }
    }
    if (code == 10002) {
      LiveRoomManage.getInstance().reset();
    }
  }

  /**
   * Popup messages held while the video is in landscape full screen. Access is guarded by the
   * RoomSession.class lock as well as the list's own synchronization.
   */
  private List<RoomCacheMessage> mHomeMessageBuffer = Collections.synchronizedList(new ArrayList<RoomCacheMessage>());

  /**
   * Stores the arguments in call order; onConfigurationChanged reads them back by index.
   */
  private void addHomeMessageToBuffer(Object... objs) {
    synchronized (RoomSession.class) {
      if (mHomeMessageBuffer != null) {
        RoomCacheMessage msg = new RoomCacheMessage();
        msg.setObjects(objs);
        mHomeMessageBuffer.add(msg);
      }
    }
  }

  @Override
  public void onRemotePubMsg(String peerId, String name, long time, Object data, boolean isVisibility, JSONObject extensionData) {
    // Dispatches remote pub messages by name. Unknown names are ignored.
    switch (name) {
      case "ClassBegin":
        acceptSignalingClassBegin();
        break;
      case "LiveNoticeBoard":
      case "LiveNoticeInform":
        // Notices and questions are stored by LiveRoomManage first; the page is then refreshed and
        // its tab flagged.
        LiveRoomManage.getInstance().onRemotePub(name, time, data);
        if (mClassRoomPage != null) {
          mClassRoomPage.notifyDataSetChanged();
          setRemindRedpointState(1, View.VISIBLE);
        }
        break;
      case "LiveQuestions":
        LiveRoomManage.getInstance().onRemotePub(name, time, data);
        if (mQuestionPage != null) {
          mQuestionPage.notifyDataSetChanged();
          setRemindRedpointState(3, View.VISIBLE);
        }
        break;
      case "LiveGivigGifts":
        LiveRoomManage.getInstance().onRemotePub(name, time, data);
        if (mMessagePage != null) {
          mMessagePage.notifyDataSetChanged();
        }
        break;
      case "LiveLuckDraw":
        // In full screen, the activity switches to portrait and buffers the message. The return
        // skips handling now, and onConfigurationChanged replays it once portrait arrives. Roll
        // call, vote start and vote result follow the same pattern.
        if (mVideoController.isFullScreen()) {
          setScreenPortrait();
          addHomeMessageToBuffer(name, time, data, isVisibility, extensionData);
          return;
        }
        doLiveLuckDraw((String) data);
        break;
      case "LiveLuckDrawResult":
        if (mVideoController.isFullScreen()) {
          setScreenPortrait();
          addHomeMessageToBuffer(name, time, data, isVisibility, extensionData);
          return;
        }
        doLiveLuckDrawResult(data, time);
        break;
      case "LiveCallRoll":
        if (mVideoController.isFullScreen()) {
          setScreenPortrait();
          addHomeMessageToBuffer(name, time, data, isVisibility, extensionData);
          return;
        }
        doLiveCallRoll(time, (String) data, isVisibility, extensionData);
        break;
      case "VoteStart":
        acceptSignalingVoteStart(name, time, data, isVisibility, extensionData);
        break;
      case "PublicVoteResult":
        acceptSignalingVoteResult(name, time, data, isVisibility, extensionData);
        break;

      case "LiveAllNoChatSpeaking":
        // Chat is muted for all until the matching del message arrives.
        mMessagePage.setChatState(true);
        break;
      case "UpperwheatSort":
        // Opens mic requests and records the sender's peer id for later TestSortCommit messages.
        canOpenMic = true;
        mMicSignId = peerId;
        mVideoController.micSpeech();
        break;

      case "allowUpperwheat":
        acceptSignalingAllowUpperWheat(data);
        break;

      default:
        break;
    }
  }

  @Override
  public void onRemoteDelMsg(String peerId, String name, long t) {
    // Undoes the matching pub message for each name. Deleting ClassBegin leaves the room.
    super.onRemoteDelMsg(peerId, name, t);

    switch (name){
      case "LiveLuckDraw":
        LuckDrawPopupWindow.getInstance().dismiss();
        break;
      case "LiveCallRoll":
        TimerPopupWindow.getInstance().closePupWindow();
        break;
      case "LiveAllNoChatSpeaking":
        mMessagePage.setChatState(false);
        break;
      case "VoteStart":
        removeVote();
        break;
      case "UpperwheatSort":
        canOpenMic = false;
        mVideoController.micHide();
        break;
      case "ClassBegin":
        YSRoomInterface.getInstance().leaveRoom();
        break;
      default:
        break;
    }
  }

  /**
   * On class start, each non-teacher in RoomSession.videoList with PUBLISH_STATE_MUTE_ALL gets a
   * tile shown with a closed mic and no video. Then the question and chat pages update their
   * state.
   */
  private void acceptSignalingClassBegin() {
    mVideoView.hideTeacherJoinRoomState();

    for (int i = 0; i < RoomSession.videoList.size(); i++) {
      RoomUser ysUser = RoomSession.videoList.get(i);
      if (ysUser == null) {
        return;
      }
      if (ysUser.publishState == RoomUser.PUBLISH_STATE_MUTE_ALL && ysUser.role != RoomUser.ROLE_TYPE_TEACHER) {
        addYSVideoView(ysUser);
        YSVideoView vt = getMicStu(ysUser.peerId);
        if (vt == null) {
          continue;
        }
        vt.openMic(false);
        vt.showLiveNoVideo();
      }
    }

    if (mQuestionPage != null){
      mQuestionPage.updateViewState();
    }
    if (mMessagePage != null){
      mMessagePage.updateViewState(false);
    }
  }

  private void changerPublihState(RoomUser ysUser) {
    // Teachers have no tile, so only students are checked.
    if (ysUser.role == RoomUser.ROLE_TYPE_TEACHER){
      return;
    }

    if (ysUser.publishState == RoomUser.PUBLISH_STATE_NONE) {
      removeYSVideoView(ysUser);
    }
  }

  private void acceptSignalingAllowUpperWheat(Object data){
    JSONObject object = Tools.objectToJsonObject(data);
    // Only a reply addressed to the local user acts. An allow hides the request button, a refusal
    // shows it again, and either case then commits with modify 1.
    boolean isAllow = object.optBoolean("isAllow");

    String id = object.optString("id");
    RoomUser user = YSRoomInterface.getInstance().getMySelf();
    if (!id.equals(user.peerId)){
      return;
    }

    if (isAllow){
      mVideoController.micHide();
    } else {
      mVideoController.micSpeech();
    }

    micMsgCommit(1);
  }

  //投票
  private void acceptSignalingVoteStart(String name, long timestamp, Object data, boolean isVisibility, JSONObject extensionData){
    // A status of isSetVoteInfo removes any shown vote instead of opening one. A parse failure is
    // logged and the vote is still shown.
    try {
      JSONObject jsonObject = new JSONObject((String) data);
      String status = jsonObject.optString("status");
      if ("isSetVoteInfo".equals(status)){
        removeVote();
        return;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    if (mVideoController.isFullScreen()){
      setScreenPortrait();
      addHomeMessageToBuffer(name, timestamp, data, isVisibility, extensionData);
      return;
    }

    //开始投票，message投票结果清空
    if (mMessagePage!=null){
      mMessagePage.dismissPopup();
    }
    if (mQuestionPage!=null){
      mQuestionPage.dismissPopup();
    }
    doVoteStart((String) data, false);
  }

  //投票结果
  private void acceptSignalingVoteResult(String name, long timestamp, Object data, boolean isVisibility, JSONObject jsonObject){
    if (mVideoController.isFullScreen()){
      setScreenPortrait();
      addHomeMessageToBuffer(name, timestamp, data, isVisibility, jsonObject);
      return;
    }

    //展示投票结果前关闭弹窗
    if (mMessagePage!=null){
      mMessagePage.dismissPopup();
    }
    if (mQuestionPage!=null){
      mQuestionPage.dismissPopup();
    }
    doVoteStart((String) data, true);
  }

  //点名
  private void doLiveCallRoll(long timestamp, String data, boolean isVisibility, JSONObject extensionData){
    // A roll call replaces any open vote. The timer popup is sized to the pager.
    removeVote();
    TimerPopupWindow.getInstance().
            initPopupWindow(this, mViewPager.getWidth(), mViewPager.getHeight(), timestamp, data, isVisibility, extensionData);
  }

  //抽奖结果
  private void doLiveLuckDrawResult(Object data, long timestamp){
    try {
      JSONObject jsonObject = new JSONObject((String) data);
      List<String> usernames = new ArrayList<>();

      // Expects a winners object holding endtime and a winners array. Every winner's buddyname is
      // collected for the popup.
      final JSONObject objLuckDraws = jsonObject.optJSONObject("winners");
      String endtime = objLuckDraws.optString("endtime");

      JSONArray array = objLuckDraws.optJSONArray("winners");
      for (int i = 0; i < array.length(); i++) {
        JSONObject luckObj = (JSONObject) array.get(i);
        String buddyname = luckObj.optString("buddyname");
        String buddyid = luckObj.optString("buddyid");
        usernames.add(buddyname);
        //大班课学生中奖发公告
        if (YSRoomInterface.getInstance().getMySelf().peerId.equals(buddyid)) {
          //加入公告
          String des = getResources().getString(R.string.ys_luck_inform);
          ListRoomItemBean.NoticeItemBean newNotice = new ListRoomItemBean.NoticeItemBean("LiveNoticeInform", des, Tools.getCurrentTimeHHmm(timestamp));
          LiveRoomManage.mRoomNotice.add(newNotice);
          if (mClassRoomPage != null) {
            mClassRoomPage.notifyDataSetChanged();
            setRemindRedpointState(1, View.VISIBLE);
          }
        }
      }
      removeVote();
      // The result popup is sized to the whole live layout, not the pager.
      LuckDrawPopupWindow.getInstance().showLuckDrawDatas(this, mLive.getWidth(), mLive.getHeight(), usernames, endtime);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  //抽奖中
  private void doLiveLuckDraw(Object data){
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject((String) data);
      String luckyState = jsonObject.optString("luckyState");
      // Only the pub state opens the drawing popup; other states leave the screen as it is.
      if ("pub".equals(luckyState)) {//抽奖中
        //投票移除
        removeVote();
        LuckDrawPopupWindow.getInstance().showLucking(this, mViewPager.getWidth(), mViewPager.getHeight());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  //投票开始或结果
  private void doVoteStart(String data, boolean isVoteResult){
    if (null == mVoteView) {
      mVoteView = new VoteView(this);
    }
    mVoteView.setDatas(mLive, data, isVoteResult);
    // Removing before adding lets a reused view be re-shown. Adding a view that already has a
    // parent throws IllegalStateException.
    mLive.removeView(mVoteView);
    mLive.addView(mVoteView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
  }

  //移除投票
  private void removeVote(){
    // A vote that is not showing keeps its instance, so a later doVoteStart reuses it.
    if (mVoteView != null && mVoteView.isShow()) {
      mLive.removeView(mVoteView);
      mVoteView = null;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the teacher id, releases the controller and resets both popup singletons so a later
    // screen starts without stale popups.
    mCurPeerId = "";
    mVideoController.release();
    TimerPopupWindow.getInstance().resetInstance();
    LuckDrawPopupWindow.getInstance().resetInstance();
  }



  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

  }

  @Override
  public void onChatListImageClick(String url) {
    if (mFullScreenImageView == null) {
      mFullScreenImageView = new FullScreenImageView(this, mLive);
    }

    mFullScreenImageView.show(url);
  }

  private void setScreenLandscape(){
    // Hides the document area, makes the window full screen, stretches the video area to full
    // height, then requests landscape. AnimationUtil runs last, after the layout changes.
    mVideoController.setFullScreen(true);
    mDocArea.setVisibility(View.GONE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    LinearLayout.LayoutParams videoParam = (LinearLayout.LayoutParams) mVideoArea.getLayoutParams();
    videoParam.height = LinearLayout.LayoutParams.MATCH_PARENT;
    mVideoArea.setLayoutParams(videoParam);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    AnimationUtil.getInstance(LiveActivity.this).recoveryPosition(mVideoArea, mDocArea);
  }

  private void setScreenPortrait(){
    mVideoController.setFullScreen(false);
    mDocArea.setVisibility(View.VISIBLE);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    LinearLayout.LayoutParams videoRootLayoutParam = (LinearLayout.LayoutParams) mVideoArea.getLayoutParams();
    // Restores the ratio-based height used in initUI; a wid_ratio of 0 would throw here too.
    videoRootLayoutParam.height = mScreenWidth * hid_ratio / wid_ratio;//按宽高比例设置视频区高度
    mVideoArea.setLayoutParams(videoRootLayoutParam);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    AnimationUtil.getInstance(LiveActivity.this).movePosition(mVideoArea, mDocArea);
  }

  @Override
  public void setScale(float scale) {
    if (mViewPager != null){
      // A document zoomed past 1.0 locks pager swiping, so panning is not read as a page change.
      if (scale > 1.0f){
        mViewPager.setScroll(false);
      } else {
        mViewPager.setScroll(true);
      }
    }
  }

  @Override
  public void switchFullscreen(boolean isFullscreen) {
    // Enters or leaves the document's mp4 full screen. The teacher video is hidden only while the
    // teacher publishes in state 2 or BOTH.
    mDocFullScreen = isFullscreen;
    mViewPager.setScroll(!isFullscreen);

    RoomUser user = YSRoomInterface.getInstance().getUser(mCurPeerId);
    if (user != null && (user.publishState == 2 || user.publishState == RoomUser.PUBLISH_STATE_BOTH)){
      mVideoView.setSurfaceViewVisibility(isFullscreen ? View.GONE : View.VISIBLE);
      mVideoView.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
    }

    // Tile surfaces are hidden one by one as well as the strip itself.
    for (int i = 0; i < mLlMicStu.getChildCount(); i++) {
      YSVideoView child = (YSVideoView) mLlMicStu.getChildAt(i);
      child.setSurfaceViewVisibility(isFullscreen ? View.GONE : View.VISIBLE);
    }
    mLlMicStu.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);

    mVideoArea.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
    mTabLayout.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);

    if (isFullscreen) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    LinearLayout.LayoutParams videoLayoutParams = (LinearLayout.LayoutParams) mVideoArea.getLayoutParams();
    // A height of 0 collapses the video area in full screen. Leaving full screen restores the
    // ratio-based height.
    videoLayoutParams.height = isFullscreen ? 0 : mScreenWidth * hid_ratio / wid_ratio;
    mVideoArea.setLayoutParams(videoLayoutParams);

    LinearLayout.LayoutParams docLayoutParams = (LinearLayout.LayoutParams) mDocArea.getLayoutParams();
    docLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
    mDocArea.setLayoutParams(docLayoutParams);

    setRequestedOrientation(isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }
}
