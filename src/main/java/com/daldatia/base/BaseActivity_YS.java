/*
 * Ties the activity lifecycle to the room session and turns room notifications into overridable
 * callbacks for room screens. onCreate takes the layout and UI setup from the subclass, measures
 * the screen and any notch, creates a wake lock and registers phone-state and locale receivers.
 * onStart subscribes to the room notification ids, starts the session and acquires the wake lock,
 * and onStop undoes those three steps. didReceivedNotification unpacks each notification's
 * argument array on the UI thread and calls the matching hook, whose default here is empty.
 * onDestroy unregisters the receivers and resets the managers and popup singletons the room uses.
 */
package com.daldatia.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.daldatia.common.RoomVariable;
import com.daldatia.manage.RoomCheck;
import com.daldatia.manage.RoomDeviceSet;
import com.daldatia.manage.RoomInfo;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SetRoomInfor;
import com.daldatia.popupwindow.Answer2PopupWindow;
import com.daldatia.popupwindow.FilePopupWindow;
import com.daldatia.popupwindow.RosterPopupWindow;
import com.daldatia.receiver.BroadcastReceiverLanguage;
import com.daldatia.receiver.BroadcastReceiverMgr;
import com.daldatia.utils.ResourcesUtils;
import com.daldatia.utils.Translate;
import com.daldatia.view.yswidget.YSToolsPopupWindow;
import com.quavero.media.entity.YSVideoFrame;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.quavero.room.YSVideoStatsReport;
import com.quavero.room.entity.YS_VIDEO_TYPE;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.belbezo.common.JSWhitePadInterface;
import com.belbezo.manage.NotificationCenter;
import com.belbezo.manage.ProLoadingDoc;
import com.belbezo.manage.SharePadMgr;
import com.belbezo.manage.WBSession;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.manage.WhiteBoradManager;
import com.belbezo.utils.ScreenUtils;
import com.belbezo.utils.SoftKeyBoardListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseActivity_YS extends BaseActivity implements
        NotificationCenter.NotificationCenterDelegate {
    /**
     * Action of the system phone-state broadcast, added to the receivers' filter in
     * registerBroadcast.
     */
    public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";

    private Context mContext;

    /**
     * Created in onCreate, acquired in each onStart and released in each onStop, so the two calls
     * stay paired across visible periods.
     */
    private PowerManager.WakeLock mWakeLock;

    public int mScreenWidth;
    public int mScreenHeight;

    /**
     * Set true only from the notch callback, when a notch with a nonzero right edge is reported.
     */
    public Boolean isNotchScreen = false;
    public int mNotchSize;
    /**
     * Screen width minus mNotchSize, i.e. the width left beside the notch.
     */
    public int mScreenValueWidth;

    /**
     * Default 4:3 ratio, replaced from RoomInfo in setRoomParam.
     */
    public int wid_ratio = 4;
    public int hid_ratio = 3;

    public BroadcastReceiverLanguage broadcastReceiverLanguage;
    public BroadcastReceiverMgr mBroadcastReceiver;
    public AudioManager audioManager;
    public int mSelectImageType = -1;
    public boolean isOpenCamera = false;

    @SuppressLint("InvalidWakeLockTag")
    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system recreated this activity, so the room is left before
        // setting up again.
        if (savedInstanceState != null) {
            YSRoomInterface.getInstance().leaveRoom();
        }
        // ScreenUtils needs this activity before setRoomParam asks it for the screen size.
        ScreenUtils.getInstance().setmACtivity(this);
        // The layout is set first so its views exist when initUI runs.
        setContentView(setLayoutResourceID());
        mContext = this;
        initUI();
        setRoomParam();
        initSoftKeyBoard();

        // The session is initialised here but only started in onStart.
        RoomSession.getInstance().init(this);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness while held. The tag is only a
        // label.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Sets the voice-call stream to index 20 with no flags, so no volume UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 20, 0);
        // Receivers stay registered from here until onDestroy, across every stop and start.
        registerBroadcast();
    }

    /**
     * Forwards keyboard changes to onKeyBoardHeight. It passes the keyboard height when shown and
     * 0 when hidden, whatever height the listener passes on hide.
     */
    private void initSoftKeyBoard() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                onKeyBoardHeight(height);
            }

            @Override
            public void keyBoardHide(int height) {
                onKeyBoardHeight(0);
            }
        });
    }

    /**
     * Layout resource that onCreate passes to setContentView before initUI.
     */
    public abstract int setLayoutResourceID();

    /**
     * Called right after the layout is set, before room parameters and the keyboard listener are
     * set up.
     */
    public abstract void initUI();

    /**
     * Sizes are computed twice: once synchronously with no notch, and again in the notch callback
     * if a notch is found.
     */
    protected void setRoomParam() {
        wid_ratio = RoomInfo.getInstance().getWid_ratio();
        hid_ratio = RoomInfo.getInstance().getHid_ratio();

        // On this first pass mNotchSize is still 0, so mScreenValueWidth equals mScreenWidth until the
        // notch callback reports a notch.
        int[] display = ScreenUtils.getInstance().getScreenSize();
        mScreenWidth = display[0];
        mScreenHeight = display[1];
        mScreenValueWidth = mScreenWidth - mNotchSize;

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                if (notchScreenInfo.hasNotch) {
                    // Each rect overwrites mNotchSize with its right edge, so with several rects
                    // the last one wins. For example, a rect from x 0 to 80 on a 2340-pixel-wide
                    // screen gives mNotchSize 80 and mScreenValueWidth 2260.
                    for (Rect rect : notchScreenInfo.notchRects) {
                        mNotchSize = rect.right;

                        int[] display = ScreenUtils.getInstance().getScreenSize();
                        mScreenWidth = display[0];
                        mScreenHeight = display[1];
                        mScreenValueWidth = mScreenWidth - mNotchSize;
                        ScreenUtils.getInstance().setHeightOfLiuHaiping(mNotchSize);
                        // changeViewPostion runs only for a nonzero notch and after the sizes
                        // above are updated, so overrides can read them.
                        if (mNotchSize != 0) {
                            isNotchScreen = true;
                            changeViewPostion();
                        }
                    }
                }
            }
        });
    }

    public String getStrings(int id) {
        return ResourcesUtils.getStrings(this, id);
    }

    /**
     * Reverses onStart: releases the wake lock, stops the session and drops every observer
     * registration, so room notifications sent while stopped do not reach this activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mWakeLock.release();
        RoomSession.getInstance().onStop();
        NotificationCenter.getInstance().removeObserver(this);
    }

    /**
     * Called only from onDestroy. The null checks skip receivers that were never created.
     */
    private void unregisterBroadcast() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        if (broadcastReceiverLanguage != null) {

            unregisterReceiver(broadcastReceiverLanguage);
        }
    }

    /**
     * BaseActivity's onStart runs first and re-adds the eye overlay. Each id registered below is
     * removed in onStop. onWarning and onKickedout are observed too, but didReceivedNotification
     * has no case for them, so they pass through its switch with no effect.
     */
    @SuppressLint("WakelockTimeout")
    @Override
    protected void onStart() {
        super.onStart();
        // Notification ids handled in didReceivedNotification
        NotificationCenter.getInstance().addObserver(this, RoomSession.onRoomJoin);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onRoomLeave);
        NotificationCenter.getInstance().addObserver(this, RoomSession.onConnectionLost);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onError);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onWarning);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onUserJoin);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onUserLeft);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onUserPropertyChanged);
        NotificationCenter.getInstance().addObserver(this, RoomSession.onKickedout);
        NotificationCenter.getInstance().addObserver(this, RoomSession.onMessageReceived);
        NotificationCenter.getInstance().addObserver(this, RoomSession.onRemotePubMsg);
        NotificationCenter.getInstance().addObserver(this, RoomSession.onRemoteDelMsg);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onUpdateAttributeStream);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onShareMediaState);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onShareScreenState);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onShareFileState);
        NotificationCenter.getInstance().addObserver(this, RoomSession.onAudioVolume);
        NotificationCenter.getInstance().addObserver(this, RoomSession.onFirstVideoFrame);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onUserAudioStatus);
        NotificationCenter.getInstance().addObserver(this, RoomSession.onUserVideoStatus);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onRoomUser);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onRoomUserNumber);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onVideoStatsReport);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onInfo);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onDetachRendererFromResult);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onRenderVideoFrame);

        NotificationCenter.getInstance().addObserver(this, RoomSession.onRemind);

        // Audio is routed off the speaker and all streams are unmuted before the session starts.
        RoomDeviceSet.closeSpeaker(getApplicationContext());
        YSRoomInterface.getInstance().setMuteAllStream(false);

        // Runs after the observers are added, so this activity is already subscribed when the
        // session starts.
        RoomSession.getInstance().onStart();

        // Acquired without a timeout and held until the matching release in onStop.
        mWakeLock.acquire();
    }

    /**
     * Both receivers register with the same filter, so each gets phone-state and locale-change
     * broadcasts.
     */
    private void registerBroadcast() {
        broadcastReceiverLanguage = new BroadcastReceiverLanguage();

        mBroadcastReceiver = new BroadcastReceiverMgr();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(B_PHONE_STATE);

        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);

        // The highest priority puts these receivers first when such a broadcast is delivered in
        // order.
        intentFilter.setPriority(Integer.MAX_VALUE);

        this.registerReceiver(broadcastReceiverLanguage, intentFilter);
        this.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Unpacks the positional argument array for each id and calls the matching hook. Types and
     * positions must match what the poster sends, or the casts throw ClassCastException or
     * ArrayIndexOutOfBoundsException on the UI thread. Casts to int, long or boolean also throw on
     * a null element.
     */
    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // A null array drops the notification, even for ids such as onRoomJoin that read no
        // arguments. A poster passing no arguments through varargs yields an empty array, which
        // gets through.
        if (args == null) {
            return;
        }
        // Notifications may be posted from any thread, but the hooks always run on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (id) {
                    case RoomSession.onRoomJoin:
                        // Room information is stored before onRoomJoin so the hook can use it.
                        SetRoomInfor.getInstance().setRoomInformation(mContext);
                        onRoomJoin();
                        break;
                    case RoomSession.onRoomLeave:
                        onRoomLeave();
                        break;
                    case RoomSession.onConnectionLost:
                        onConnectionLost();
                        break;
                    case RoomSession.onError:
                        int errorInt = (Integer) args[0];
                        String errorString = (String) args[1];
                        onError(errorInt, errorString);
                        break;
                    case RoomSession.onUserJoin:
                        RoomUser roomUser = (RoomUser) args[0];
                        boolean isFromMe = (boolean) args[1];
                        onUserJoined(roomUser, isFromMe);
                        break;
                    case RoomSession.onUserLeft:
                        RoomUser leftUser = (RoomUser) args[0];
                        onUserLeft(leftUser);
                        break;
                    case RoomSession.onUserPropertyChanged:
                        RoomUser changedUser = (RoomUser) args[0];
                        Map<String, Object> mapUser = (Map<String, Object>) args[1];
                        String fromID = (String) args[2];
                        onUserPropertyChanged(changedUser, mapUser, fromID);
                        break;
                    case RoomSession.onUserAudioStatus:
                        String audioStatusId = (String) args[0];
                        int audioStatus = (int) args[1];
                        onUserAudioStatus(audioStatusId, audioStatus);
                        break;

                    case RoomSession.onUserVideoStatus:
                        String camkey = (String) args[0];
                        int camStatus = (int) args[1];
                        onUserVideoStatus(camkey, camStatus);
                        break;
                    case RoomSession.onMessageReceived:
                        RoomUser sender = (RoomUser) args[0];
                        JSONObject objectMsg = (JSONObject) args[1];
                        onMessageReceived(sender, objectMsg);
                        break;

                    case RoomSession.onRemotePubMsg:
                        String strPubId = (String) args[0];
                        String strPublishName = (String) args[1];
                        long pubTime = (long) args[2];
                        Object obj = args[3];
                        boolean bInList = (boolean) args[4];
                        // Positions 5 to 7 are skipped, so this id needs an array of at least nine
                        // elements.
                        JSONObject extenData = (JSONObject) args[8];

                        onRemotePubMsg(strPubId, strPublishName,
                                pubTime, obj, bInList, extenData);
                        break;

                    case RoomSession.onRemoteDelMsg:
                        String strDelId = (String) args[0];
                        String strDelPublishName = (String) args[1];
                        long delTime = (long) args[2];

                        onRemoteDelMsg(strDelId, strDelPublishName, delTime);
                        break;

                    case RoomSession.onUpdateAttributeStream:
                        String strRoomTime = (String) args[0];
                        long beginTime = (long) args[1];
                        boolean bInlist = (boolean) args[2];
                        Map<String, Object> map = (Map<String, Object>) args[3];
                        onUpdateAttributeStream(strRoomTime, beginTime, bInlist, map);
                        break;
                    case RoomSession.onFirstVideoFrame:
                        String key = (String) args[0];
                        int videoWidth = (int) args[1];
                        int videoHeight = (int) args[2];
                        int rot = (int) args[3];
                        onFirstVideoFrame(key, videoWidth, videoHeight, rot);
                        break;
                    case RoomSession.onDetachRendererFromResult:
                        String videoKey = (String) args[0];
                        YS_VIDEO_TYPE video_type = (YS_VIDEO_TYPE) args[1];
                        onDetachRendererFromResult(videoKey, video_type);
                        break;
                    case RoomSession.onRenderVideoFrame:
                        YSVideoFrame videoFrame = (YSVideoFrame) args[0];
                        int rotation = (int) args[1];
                        onRenderVideoFrame(videoFrame, rotation);
                        break;
                    case RoomSession.onShareMediaState:
                        String keyMedia = (String) args[0];
                        int mediaState = (int) args[1];
                        Map mapMediaInfo = (Map) args[2];
                        onShareMediaState(keyMedia, mediaState, mapMediaInfo);
                        break;
                    case RoomSession.onShareScreenState:
                        String keyScreen = (String) args[0];
                        int screenState = (int) args[1];
                        onShareScreenState(keyScreen, screenState);
                        break;
                    case RoomSession.onShareFileState:
                        String keyFile = (String) args[0];
                        int sharefilestate = (int) args[1];
                        onShareFileState(keyFile, sharefilestate);
                        break;
                    case RoomSession.onAudioVolume:
                        String keyVolume = (String) args[0];
                        int audioVolume = (int) args[1];
                        onAudioVolume(keyVolume, audioVolume);
                        break;
                    case RoomSession.onRoomUser:
                        int count = (int) args[0];
                        ArrayList user_list = (ArrayList) args[1];
                        onRoomUser(count, user_list);
                        break;
                    case RoomSession.onRoomUserNumber:
                        int currentUsers = (int) args[0];
                        int totalUsers = (int) args[1];
                        onRoomUserNumber(currentUsers, totalUsers);
                        break;
                    case RoomSession.onVideoStatsReport:
                        String user_id = (String) args[0];
                        YSVideoStatsReport reportData = (YSVideoStatsReport) args[1];
                        onVideoStatsReport(user_id, reportData);
                        break;
                    case RoomSession.onInfo:
                        int info_code = (int) args[0];
                        String msg_string = (String) args[1];
                        onInfo(info_code, msg_string);
                        break;
                    case RoomSession.onRemind:
                        // The reminder comes from BaseActivity and uses the content view and
                        // params its onStart set up.
                        showEyeRemind();
                        break;
                }
            }
        });
    }

    /**
     * The hooks below do nothing by default; subclasses override only the events they need.
     */
    public void onUserAudioStatus(String userId, int status) {
    }

    public void onConnectionLost() {
    }

    public void onUserPropertyChanged(RoomUser user, Map<String, Object> properties, String inviteIds) {
    }

    public void onUserLeft(RoomUser user) {
    }

    public void onUserJoined(RoomUser user, boolean isFromme) {
    }

    public void onShareMediaState(String userId, int type, Map<String, Object> extensionMap) {
    }

    public void onShareScreenState(String userId, int type) {
    }

    public void onShareFileState(String userId, int type) {
    }

    public void onDetachRendererFromResult(String userid, YS_VIDEO_TYPE video_type) {
    }

    public void onRenderVideoFrame(YSVideoFrame videoFrame, int rotation) {
    }

    public void onFirstVideoFrame(String userId, int width, int height, int rotation) {
    }

    public void onRoomJoin() {
    }

    public void onRoomLeave() {
    }

    public void onError(int code, String message) {
    }

    public void onUserVideoStatus(String userId, int status) {
    }

    public void onRemotePubMsg(String id, String name, long pubTime, Object obj, boolean bInlist, JSONObject extenData) {
    }

    public void onRemoteDelMsg(String id, String name, long delTime) {
    }

    public void onMessageReceived(RoomUser user, JSONObject extensionMsgObj) {
    }

    public void onUpdateAttributeStream(String strRoomTime, long beginTime, boolean bInlist, Map<String, Object> map) {
    }

    public void onAudioVolume(String key, int audioVolume) {
    }

    public void onRoomUser(int count, ArrayList<RoomUser> user_list) {
    }

    public void onRoomUserNumber(int currentUsers, int totalUsers) {
    }

    /**
     * Gets the keyboard height when it is shown and 0 when it is hidden, via initSoftKeyBoard.
     */
    public void onKeyBoardHeight(int height) {
    }

    public void onVideoStatsReport(String userid, YSVideoStatsReport videoStatsReport) {
    }

    public void onInfo(int infoCode, String msgString) {
    }

    /**
     * Called from the notch callback once a nonzero notch size is known and the screen sizes are
     * updated.
     */
    public void changeViewPostion() {
    }

    /**
     * Restarts the local camera when RoomSession flags it as disconnected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (RoomSession.isCameraDisconnect) {
            YSRoomInterface.getInstance().resumeLocalCamera();
        }
    }

    /**
     * super.onDestroy runs first and sets BaseActivity's isShow, so no eye reminder is shown
     * afterward. Receivers registered in onCreate are then unregistered, and resetInstance is
     * called on each manager and popup singleton listed. RoomVariable gets resetRoomVariable first
     * and resetInstance later.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
        ScreenUtils.getInstance().resetInstance();
        RoomVariable.getInstance().resetRoomVariable();
        WhiteBoradManager.getInstance().resetInstance();
        WhiteBoradConfig.getsInstance().resetInstance();
        WBSession.getInstance().resetInstance();
        ProLoadingDoc.getInstance().resetInstance();
        SharePadMgr.getInstance().resetInstance();
        RoomCheck.getInstance().resetInstance();
        RoomInfo.getInstance().resetInstance();
        SetRoomInfor.getInstance().resetInstance();
        RoomOperation.getInstance().resetInstance();
        RoomVariable.getInstance().resetInstance();
        Translate.getInstance().resetInstance();
        JSWhitePadInterface.getInstance().resetInstance();
        // NotificationCenter is reset here as well, after onStop has already removed this
        // activity's observers.
        NotificationCenter.getInstance().resetInstance();
        RoomSession.getInstance().resetInstance();
        YSToolsPopupWindow.getInstance().resetInstance();
        FilePopupWindow.getInstance().resetInstance();
        RosterPopupWindow.getInstance().resetInstance();
        Answer2PopupWindow.getInstance().resetInstance();
    }
}
