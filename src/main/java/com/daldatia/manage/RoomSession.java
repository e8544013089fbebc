/*
 * Bridges the room and media SDK callbacks to the app's NotificationCenter, keeping a set of
 * public static room flags and lists in step along the way. Each forwarded callback first updates
 * shared state such as videoList, class-begin timing and share flags. It then either posts a
 * notification keyed by one of the int constants near the end, or, while no screen is started,
 * queues the same key and arguments in messageBuffer. onStart marks the screen active and posts
 * RoomSessionRunnable to the Handler, which drains the queue in arrival order; onStop marks it
 * inactive and empties the queue. resetRoomSession returns the static state to its defaults on
 * leave, connection loss or error 10002.
 */
package com.daldatia.manage;

import android.content.Context;
import android.os.Handler;

import com.daldatia.bean.MessageBean;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.DialogTool;
import com.daldatia.utils.FixedLengthArrayList;
import com.daldatia.utils.Tools;
import com.quavero.media.entity.RtcStats;
import com.quavero.media.entity.YSAudioFrame;
import com.quavero.media.entity.YSVideoFrame;
import com.quavero.media.entity.YS_AUDIO_STATE;
import com.quavero.media.entity.YS_VIDEO_STATE;
import com.quavero.room.RoomUser;
import com.quavero.room.YSAudioStatsReport;
import com.quavero.room.YSMediaFrameObserver;
import com.quavero.room.YSRoomInterface;
import com.quavero.room.YSRoomInterfaceObserver;
import com.quavero.room.YSVideoStatsReport;
import com.quavero.room.entity.YS_VIDEO_TYPE;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.bean.RoomCacheMessage;
import com.belbezo.manage.NotificationCenter;
import com.belbezo.manage.RoomControler;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Used as one shared instance through getInstance; most room state lives in public static fields,
 * so it outlives resetInstance and is cleared only by resetRoomSession.
 */
public class RoomSession implements YSRoomInterfaceObserver, YSMediaFrameObserver{

    /**
     * Set true by onRoomJoined and back to false by resetRoomSession.
     */
    public static boolean isInRoom =false;
    /**
     * Chooses, in every forwarding callback, between posting right away and queueing in
     * messageBuffer; set by onStart and cleared by onStop.
     */
    private boolean isActivityStart = false;
    /**
     * Set false while a LiveAllNoChatSpeaking message is published and true when it is deleted;
     * _possibleSpeak() turns it into the local student's disablechat property.
     */
    public static boolean _possibleSpeak = true;// 可不可以发言true可以
    /**
     * Derived from the LiveAllNoAudio message value as the inverse of its liveAllNoAudio field;
     * resetRoomSession does not touch it.
     */
    public static boolean isAllNoAudio = false;
    public static boolean _bigroom = false;
    public static boolean fullScreen = false;
    /**
     * Receives the join and leave tip items built by infoOfInandOut; emptied by resetRoomSession
     * together with the other two message lists.
     */
    public static FixedLengthArrayList<MessageBean> messages = new FixedLengthArrayList(300);

    public static FixedLengthArrayList<MessageBean> adminMessages = new FixedLengthArrayList();
    public static FixedLengthArrayList<MessageBean> myselfMessages = new FixedLengthArrayList();
    /**
     * Holds users whose publish state is above zero. The join, leave, property and audio and video
     * status callbacks add or remove entries, and equality checks go through RoomUser.equals.
     */
    public static List<RoomUser> videoList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Reset to the empty string by resetRoomSession.
     */
    public static volatile String  mSelectedID = "";
    /**
     * Reset to "__all" by resetRoomSession.
     */
    public static volatile String touserName = "__all";
    /**
     * The last user with the teacher role who joined; cleared when a teacher leaves or the session
     * resets.
     */
    public static RoomUser mTeacherUser = null;

    private Runnable mRoomSessionRunnable;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first calls getInstance, and the buffer drain runs on that thread. After resetInstance it is
     * null and onStart posts nothing.
     */
    private Handler mHandler = new Handler();
    // 消息缓存list
    private List<RoomCacheMessage> messageBuffer = Collections
            .synchronizedList(new ArrayList<RoomCacheMessage>());

    /**
     * Cleared by resetInstance, so the next getInstance builds a fresh object with a new Handler
     * and an empty buffer.
     */
    public static RoomSession mInstance = null;

    /**
     * Creates the instance lazily. The lock is a string literal, which Java interns, so every
     * caller shares the same monitor.
     */
    public static RoomSession getInstance() {
        synchronized ("") {
            if (mInstance == null) {
                mInstance = new RoomSession();
            }
            return mInstance;
        }
    }

    /**
     * Cancels any queued drain and drops the handler, context and singleton reference. Static
     * flags and lists keep their values, so call resetRoomSession as well if those must be
     * cleared.
     */
    public void resetInstance(){
        if(mHandler != null){
            mHandler.removeCallbacks(mRoomSessionRunnable);
            mHandler = null;
        }
        if(context != null){
            context = null;
        }
        if(mInstance != null){
            mInstance = null;
        }
    }

    private Context context;
    /**
     * Supplies the context used for the kick-out preferences and the end-of-room dialogs; those
     * paths need this to have been called first.
     */
    public void init(Context context){
        this.context = context;
    }


    /**
     * Replays queued callbacks as notifications, oldest first.
     */
    private class RoomSessionRunnable implements Runnable{

        @Override
        public void run() {
            synchronized (RoomSession.class) {
                // Each entry is removed before it is posted, so it is delivered at most once.
                // Holding RoomSession.class keeps addMessageToBuffer and the frame pruning out
                // while the drain runs.
                Iterator<RoomCacheMessage> iter = messageBuffer.iterator();
                while(iter.hasNext()){
                    RoomCacheMessage msg = iter.next();
                    iter.remove();
                    NotificationCenter.getInstance().postNotificationName(msg.getKey(), msg.getObjects());
                }
            }
        }
    }

    @Override
    public void onRoomJoined(){
        isInRoom = true;
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onRoomJoin);
        }else{
            addMessageToBuffer(onRoomJoin);
        }
    }

    @Override
    public void onRoomLeaved(){

        // Whiteboard config, session flags, room info and room variables are all cleared before
        // listeners hear of the leave, so they already see the defaults.
        WhiteBoradConfig.getsInstance().clear();
        resetRoomSession();

        RoomInfo.getInstance().cancellRoomInformation();
        RoomVariable.getInstance().resetRoomVariable();
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onRoomLeave);
        }else{
            addMessageToBuffer(onRoomLeave);
        }


    }

    @Override
    public void onConnectionLost(){
        // Only the session flags and lists are reset here; room information is kept, unlike in
        // onRoomLeaved.
        resetRoomSession();
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onConnectionLost);
        }else{
            addMessageToBuffer(onConnectionLost);
        }
    }

    @Override
    public void onError(int errorCode, String description){

        // Codes in this list are results of a join attempt and go to joinRoomcallBack unchanged. 0
        // is success and loads the room information first.
        boolean isRoom = errorCode == 0  // 普通房间连接成功
                || errorCode == 3 // 连接超时
                || errorCode == 11  // 直播间连接失败
                || errorCode == 1502  // 大班课服务器断开连接
                || errorCode == 3001 // 密码错误
                || errorCode == 3002    // 查询不到房间
                || errorCode == 3003     // 房间已关闭
                || errorCode == 4001  // 房间人数已达上限
                || errorCode == 4007 // 服务器断开连接
                || errorCode == 4008 // 断网恢复
                || errorCode == 4109 // 用户签名失效
                || errorCode == 4110 // 非法角色
                || errorCode == 4111 // 非法角色
                || errorCode == 4012 // 大于指定人数，无法点名
                || errorCode == 4112;// 点名时间过期

        if(isRoom){
            if(errorCode == 0){
                RoomInfo.getInstance().setRoomInformation();
            }
            RoomClient.getInstance().joinRoomcallBack(errorCode);
        }else if(errorCode == 10002){

            // This code tears the session down as a leave does, then reports -1 to
            // joinRoomcallBack instead of the code itself.
            WhiteBoradConfig.getsInstance().clear();
            resetRoomSession();
            RoomInfo.getInstance().cancellRoomInformation();
            RoomClient.getInstance().joinRoomcallBack(-1);

        }




        // Every code, whether listed, 10002 or any other, is forwarded to listeners with its
        // description.
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onError,errorCode,description);
        }else{
            addMessageToBuffer(onError,errorCode,description);
        }
    }

    @Override
    public void onWarning(int warningCode){
        //1751 摄像头恢复
        if(warningCode == 1751){
            // Clearing the flag lets the next onCameraDisconnected pause the local camera again.
            // Warnings are not forwarded to listeners.
            isCameraDisconnect = false;
        }
    }

    @Override
    public void onUserJoined(RoomUser user, boolean autoSubscribe){

        // 角色 0: 老师
        if(user != null && user.role == RoomUser.ROLE_TYPE_TEACHER){
            // mTeacherUser follows the most recent teacher to join, even when an earlier one is
            // still present.
            mTeacherUser = user;
        }
        // With autoSubscribe true, no join tip is added to messages.
        infoOfInandOut(user, autoSubscribe, false);
        // A teacher who joins with autoSubscribe is evicted at once when the local user is also a
        // teacher, which leaves a single teacher in the room.
        if(autoSubscribe && user.role != 4){

            if(user.role == RoomUser.ROLE_TYPE_TEACHER){
                if(YSRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER){

                    YSRoomInterface.getInstance().evictUser(user.peerId);
               }
            }
        }
        // A publishing user is added only once. In the only-teachers-and-videos mode, only a
        // teacher or the local user is added; anyone else is skipped.
        if(autoSubscribe && user.getPublishState() > 0){
            if(!videoList.contains(user)){
                if(RoomControler.isOnlyShowTeachersAndVideos()){
                    if(user.role == RoomUser.ROLE_TYPE_TEACHER || YSRoomInterface.getInstance().getMySelf().peerId.equals(user.peerId)){
                        videoList.add(user);
                    }
                }else{
                    videoList.add(user);
                }
            }
        }
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onUserJoin,user,autoSubscribe);
        }else{
            addMessageToBuffer(onUserJoin,user, autoSubscribe);
        }
    }

    /**
     * Builds a list of other users for the member panel. Only students and assistants are
     * included, and the local user is skipped. Assistants are inserted at index 0, so for map
     * order student A, assistant B, student C, assistant D the result is D, B, A, C.
     */
    public ArrayList<RoomUser> getMemberList(){
        ArrayList<RoomUser> roomUserList = new ArrayList<>();
        Map<String, RoomUser> userMap = YSRoomInterface.getInstance().getUsers();
        for(RoomUser userTemp : userMap.values()){
            if(userTemp.peerId.equals(YSRoomInterface.getInstance().getMySelf().peerId)){    //跳过自己
                continue;
            }
            int role = userTemp.role;
            // 角色 2: 学生, 1: 助教
            if(role == RoomUser.ROLE_TYPE_STUDENT || role == RoomUser.ROLE_TYPE_ASSISTANT){
                if(role == RoomUser.ROLE_TYPE_ASSISTANT){ //助教置顶
                    roomUserList.add(0, userTemp);
                }else{
                    roomUserList.add(userTemp);
                }
            }
        }
        return roomUserList;
    }

    private void infoOfInandOut(RoomUser user, boolean autoSubscribe, boolean isMinus){
        // Role 4 users and null users produce no tip.
        if(user == null || user.role == 4)  {
            return;
        }
        // Writes the unescaped name back into the shared RoomUser, so every later reader sees the
        // decoded nickname.
        user.nickName = StringEscapeUtils.unescapeHtml4(user.nickName);
        // Time is formatted as hours and minutes in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date=new Date(System.currentTimeMillis());
        String time = sdf.format(date);
        // isMinus marks a leave tip. onUserLeft always passes autoSubscribe false, so every leave
        // adds a tip, while joins add one only when not auto-subscribed.
        if(!autoSubscribe){
            messages.add(new MessageBean.MessageItemForTips(time, user.nickName, isMinus));
        }
    }

    @Override
    public void onUserLeft(RoomUser user){

        if(user != null && user.role == RoomUser.ROLE_TYPE_TEACHER){
            // Any leaving teacher clears the reference, even if another teacher is still in the
            // room.
            mTeacherUser = null;
        }
        infoOfInandOut(user, false, true);
        // Removal goes through RoomUser.equals, so a different object for the same user is removed
        // only if equals matches it.
        if(videoList != null && user != null && videoList.size() > 0){
            if(videoList.contains(user)){
                videoList.remove(user);
            }
        }
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onUserLeft,user);
        }else{
            addMessageToBuffer(onUserLeft,user);
        }

    }

    @Override
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> changedUserInfo, String fromID){
        // Unlike onUserJoined, this sync applies no only-teachers-and-videos filter, so any user
        // who starts publishing is added here.
        if(videoList != null){
            if(user.getPublishState() > 0){
                if(!videoList.contains(user)){
                    videoList.add(user);
                }
            }else{
                if(videoList.contains(user)){
                    videoList.remove(user);
                }
            }
        }
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onUserPropertyChanged,user,changedUserInfo,fromID);
        }else{
            addMessageToBuffer(onUserPropertyChanged,user,changedUserInfo, fromID);
        }

    }

    @Override
    public void onUserAudioStatus(String peerId, int status){

        RoomUser roomUser = YSRoomInterface.getInstance().getUser(peerId);
        if(roomUser != null){
            // The passivityPublish flag is dropped from the locally held user before the publish
            // state is checked.
            roomUser.properties.remove("passivityPublish");
        }
        if(videoList != null && roomUser != null){
            if(roomUser.getPublishState() > 0){
                if(!videoList.contains(roomUser)){
                    videoList.add(roomUser);
                }
            }else{

                if(videoList.contains(roomUser)){
                    videoList.remove(roomUser);


                }
            }
        }
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onUserAudioStatus,peerId,status);
        }else{
            addMessageToBuffer(onUserAudioStatus,peerId,status);
        }
    }

    @Override
    public void onUserVideoStatus(String peerId, int status){

        // An unknown peerId gives null here; videoList is then left alone, but the status is still
        // forwarded.
        RoomUser roomUser = YSRoomInterface.getInstance().getUser(peerId);
        if(roomUser != null){
            roomUser.properties.remove("passivityPublish");
        }
        if(videoList != null && roomUser != null){
            if(roomUser.getPublishState() > 0){
                if(!videoList.contains(roomUser)){
                    videoList.add(roomUser);
                }
            }else{
                if(videoList.contains(roomUser)){
                    videoList.remove(roomUser);
                }
            }
        }
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onUserVideoStatus,peerId,status);
        }else{
            addMessageToBuffer(onUserVideoStatus,peerId,status);
        }

    }

    @Override
    public void onKickedout(int reason){
        // Reason 1 records the room serial and the time in the KickOutPersonInfo preferences. It
        // maps to Kickout_Repeat, and every other reason maps to Kickout_ChairmanKickout.
        if(reason == 1){
            SPUtils.put(context, "KickOutPersonInfo", "RoomNumber", RoomInfo.getInstance().getSerial());
            SPUtils.put(context, "KickOutPersonInfo", "Time", System.currentTimeMillis());
        }
        RoomClient.getInstance().kickout(reason==1?RoomVariable.Kickout_Repeat:RoomVariable.Kickout_ChairmanKickout);
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onKickedout,reason);
        }else{
            addMessageToBuffer(onKickedout,reason);
        }

    }

    @Override
    public void onMessageReceived(RoomUser user, JSONObject message, long ts){

        // No session state changes here; the message is only forwarded or buffered.
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onMessageReceived,user,message,ts);
        }else{
            addMessageToBuffer(onMessageReceived,user,message,ts);
        }

    }

    /**
     * Set by a published ClassBegin and cleared when it is deleted or the session resets. It also
     * gates the UpdateTime timing branch.
     */
    public static boolean isClassBegin = false;//这节课是否上课了

    @Override
    public void onRemotePubMsg(String name, String data, long msgTimeOffset,Object msgValue, boolean isHistoryMsg,
                               String receivedData, String sendId, String associatedMsgID, JSONObject extensionData){

        // data is matched as the message identifier. Replayed history messages take the same
        // branches as live ones.
        if (data.equals("ClassBegin")) {
            // A second ClassBegin returns from the whole method, so it neither restarts the timing
            // nor reaches listeners.
            if (isClassBegin) return;
            isClassBegin = true;
            RoomOperation.classStartTime = msgTimeOffset;
            // Publishes an UpdateTime message addressed to the local peer. When an UpdateTime
            // message arrives, the branch below turns its offset into elapsed class time.
            YSRoomInterface.getInstance().pubMsg("UpdateTime", "UpdateTime", YSRoomInterface.getInstance().getMySelf().peerId, new JSONObject(), false,null,null);
            RoomClient.getInstance().onClassBegin(RoomInfo.getInstance().getRoomType());

        } else if (data.equals("BigRoom")) {
            _bigroom = true;
        } else if (data.equals("UpdateTime")) {
            if (isClassBegin) {
                RoomOperation.serviceTime = msgTimeOffset;
                // Elapsed time is the offset difference: with classStartTime 1000 and an
                // UpdateTime offset of 1600, localTime becomes 600.
                RoomOperation.localTime = RoomOperation.serviceTime - RoomOperation.classStartTime;
            }
        } else if (data.equals("LiveAllNoChatSpeaking")) {
            _possibleSpeak = false;
            _possibleSpeak();
        } else if (data.equals("FullScreen")) {
           fullScreen = true;
        } else if(data.equals("OnlyAudioRoom")){
            isOnliyAudioRoom = true;
        } else if(data.equals("Notice_PrepareRoomEnd")){
            // Both notice dialogs use the context passed to init.
            DialogTool.showRoomEndTipsDialog(context, name, msgValue);
        } else if(data.equals("Notice_EvictAllRoomUser")){
            DialogTool.showRoomEndDialog(context, name, msgValue);
        } else if(data.equals("LiveAllNoAudio")){
            JSONObject msgInfo = Tools.objectToJsonObject(msgValue);
            // optBoolean yields false for a missing field, so {"liveAllNoAudio":true} sets
            // isAllNoAudio false, while a value without that field sets it true.
            isAllNoAudio = !msgInfo.optBoolean("liveAllNoAudio");
        }
        if(isActivityStart){
            onStart();
            // Published messages reach listeners with nine arguments, ending with extensionData.
            NotificationCenter.getInstance().postNotificationName(onRemotePubMsg,name, data, msgTimeOffset,msgValue, isHistoryMsg, receivedData, sendId, associatedMsgID, extensionData);
        }else{
            addMessageToBuffer(onRemotePubMsg,name, data, msgTimeOffset,msgValue, isHistoryMsg, receivedData, sendId, associatedMsgID, extensionData);
        }

    }

    @Override
    public void onRemoteDelMsg(String name, String data, long msgTimeOffset, Object msgValue, boolean isHistoryMsg,
                               String receivedData, String sendId, String associatedMsgID, JSONObject extensionData){
        if (data.equals("ClassBegin")) {
            // Only localTime is zeroed; classStartTime keeps its old value until the next
            // ClassBegin overwrites it.
            isClassBegin = false;
            RoomOperation.localTime = 0;
            RoomClient.getInstance().onClassDismiss(RoomInfo.getInstance().getRoomType());

        } else if (data.equals("LiveAllNoChatSpeaking")) {
            _possibleSpeak = true;
            _possibleSpeak();
        } else if (data.equals("FullScreen")) {
             fullScreen = false;
        } else if(data.equals("OnlyAudioRoom")){
            isOnliyAudioRoom = false;
        }
        if(isActivityStart){
            onStart();
            // Deleted messages reach listeners with eight arguments and no extensionData, one
            // fewer than onRemotePubMsg.
            NotificationCenter.getInstance().postNotificationName(onRemoteDelMsg,name, data, msgTimeOffset,msgValue, isHistoryMsg, receivedData, sendId, associatedMsgID);
        }else{
            addMessageToBuffer(onRemoteDelMsg,name, data, msgTimeOffset,msgValue, isHistoryMsg, receivedData, sendId, associatedMsgID);
        }
    }

    /**
     * Mirrors _possibleSpeak onto the local student's disablechat property, sent to everyone. A
     * ban makes disablechat true; users in other roles are not changed.
     */
    private void _possibleSpeak() {
        RoomUser mine = YSRoomInterface.getInstance().getMySelf();
        // 只有学生(角色 2)修改自己的禁言属性
        if(mine != null && mine.role == RoomUser.ROLE_TYPE_STUDENT){
            YSRoomInterface.getInstance().changeUserProperty(
                    YSRoomInterface.getInstance().getMySelf().peerId,
                    Msg_ToID_Type.__all.name(),
                    "disablechat",
                    ! _possibleSpeak);
        }
    }

    @Override
    public void onUpdateAttributeStream(String peerId, long position, boolean pause, HashMap<String, Object> attrs){
        // Tracks the pause state of the last stream whose attributes changed, whatever its peerId.
        isPause = pause;
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onUpdateAttributeStream,peerId,position,pause,attrs);
        }else{
            addMessageToBuffer(onUpdateAttributeStream,peerId,position,pause,attrs);
        }

    }
    public static boolean isPause = false;

    public static boolean isPublishMp3 = false;
    public static boolean isPublishMp4 = false;
    @Override
    public void onShareMediaState(String peerId,int state,Map<String, Object> attrs){

        // 0: 关闭, 1: 开始
        if (state == 0) {
            // The video attribute picks the flag: true refers to the mp4 flag and false to the mp3
            // flag. Without that key, neither flag changes.
            if(attrs.containsKey("video")){
                boolean isVideo = (boolean)attrs.get("video");
                if(isVideo){
                    isPublishMp4 = false;
                }else{
                    isPublishMp3 = false;
                }
            }
            // Every stop deletes the VideoWhiteboard message for all users, even when no video
            // attribute was given.
            YSRoomInterface.getInstance().delMsg("VideoWhiteboard","VideoWhiteboard", Msg_ToID_Type.__all.name(),null);
        } else if (state == 1) {
            if(attrs.containsKey("video")){
                boolean isVideo = (boolean)attrs.get("video");
                if(isVideo){
                    isPublishMp4 = true;
                }else{
                    isPublishMp3 = true;
                }
            }
        }

        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onShareMediaState,peerId,state,attrs);
        }else{
            addMessageToBuffer(onShareMediaState,peerId,state,attrs);
        }

    }
    @Override
    public void onShareScreenState(String peerId,int state){
        // 0: 关闭, 1: 开启
        if (state == 0) {
            // Only states 0 and 1 change the flag; any other state is still forwarded.
            isShareScreen = false;
        }else if(state == 1){
            isShareScreen = true;
        }
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onShareScreenState,peerId,state);
        }else {
            addMessageToBuffer(onShareScreenState, peerId, state);
        }
    }

    public static boolean isShareScreen=false;
    public static boolean isShareFile=false;
    public static boolean isOnliyAudioRoom = false;//是否仅音频房间
    @Override
    public void onShareFileState(String peerId,int state) {
        // 1: 开启, 0: 关闭
        if(state == 1){
            isShareFile = true;
        }else if(state == 0){
            isShareFile = false;
        }
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onShareFileState,peerId,state);
        }else {
            addMessageToBuffer(onShareFileState, peerId, state);
        }
    }

    @Override
    public void onAudioVolume(String userId,int volume){
        // Posted at once whatever isActivityStart is. It is never buffered and does not trigger a
        // drain, and the same holds for onVideoStatsReport.
        NotificationCenter.getInstance().postNotificationName(onAudioVolume, userId, volume);
    }

    @Override
    public void onVideoStatsReport(String userId, YSVideoStatsReport statsReport) {
        NotificationCenter.getInstance().postNotificationName(onVideoStatsReport, userId, statsReport);
    }

    @Override
    public void onGetRoomUsersBack(int code, ArrayList<RoomUser> arrayList) {
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onRoomUser,code,arrayList);
        }else{
            addMessageToBuffer(onRoomUser,code,arrayList);
        }
    }

    @Override
    public void onGetRoomUserNumBack(int code, int number) {
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onRoomUserNumber,code,number);
        }else{
            addMessageToBuffer(onRoomUserNumber,code,number);
        }
    }

    @Override
    public void onFirstVideoFrame(String peerId, int videoType, int width, int height) {
        if(isActivityStart){
            onStart();
            // Listeners receive peerId, width, height and then videoType, which is not the order
            // of this method's parameters.
            NotificationCenter.getInstance().postNotificationName(onFirstVideoFrame,peerId,width,height,videoType);
        }else{
            addMessageToBuffer(onFirstVideoFrame,peerId,width,height,videoType);
        }
    }

    @Override
    public void onInfo(int code, String message) {
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onInfo,code,message);
        }else{
            addMessageToBuffer(onInfo,code,message);
        }
    }

    @Override
    public void onDetachRendererFromResult(String peerId, YS_VIDEO_TYPE ys_video_type) {
        if(isActivityStart){
            onStart();
            NotificationCenter.getInstance().postNotificationName(onDetachRendererFromResult,peerId,ys_video_type);
        }else{
            addMessageToBuffer(onDetachRendererFromResult,peerId,ys_video_type);
        }
    }

    /**
     * Set when the camera disconnects and cleared by warning 1751 or by resetRoomSession.
     */
    public static boolean isCameraDisconnect = false;

    @Override
    public void onCameraDisconnected() {
        // The flag makes the pause happen once per disconnect. This callback is not forwarded to
        // listeners.
        if (!RoomSession.isCameraDisconnect){
            YSRoomInterface.getInstance().pauseLocalCamera();
            RoomSession.isCameraDisconnect = true;
        }

    }

    /**
     * Stores the key and the argument array as given, with primitive arguments boxed. The
     * RoomSession.class lock matches the drain, so adds never overlap a drain.
     */
    private void addMessageToBuffer(int key,Object... objects) {
        synchronized (RoomSession.class) {
            if(messageBuffer != null){
                RoomCacheMessage msg = new RoomCacheMessage();
                msg.setKey(key);
                msg.setObjects(objects);
                messageBuffer.add(msg);
            }
        }
    }

    /**
     * Each call posts one more drain. A drain on an empty buffer does nothing, so the repeated
     * calls from the callbacks above add no extra deliveries.
     */
    public void onStart(){
        isActivityStart = true;
        if(mRoomSessionRunnable == null){
            mRoomSessionRunnable = new RoomSessionRunnable();
        }
        if(mHandler != null){
            mHandler.post(mRoomSessionRunnable);
        }
    }

    /**
     * Buffered events are discarded here, so events that arrive before a stop never reach
     * listeners. Only events arriving after the stop are held for the next onStart. The speak flag
     * stays as the room has it while a chat ban is in force.
     */
    public void onStop(){
        isActivityStart = false;
        messageBuffer.clear();
    }

    /**
     * Clears the session flags and the four shared lists. isAllNoAudio and fullScreen are not
     * touched here, so they keep their values across a reset.
     */
    public void resetRoomSession(){
        isPause = false;
        mTeacherUser = null;
        mSelectedID = "";
        touserName = "__all";
        isOnliyAudioRoom = false;
        isClassBegin = false;
        isPublishMp3 = false;
        isPublishMp4 = false;
        isShareFile = false;
        isShareScreen = false;
        isInRoom = false;
        _bigroom = false;
        _possibleSpeak = true;
        isCameraDisconnect = false;
        if(videoList != null){
            videoList.clear();
        }
        if(messages != null){
            messages.clear();
        }
        if(adminMessages != null){
            adminMessages.clear();
        }
        if(myselfMessages != null){
            myselfMessages.clear();
        }
    }

    /**
     * Each constant is a NotificationCenter event name; the buffer stores the same ints, so a
     * value must stay unique among these keys.
     */
    public static final int onError = 3;
    public static final int onRoomJoin = 1;
    public static final int onRoomLeave = 2;
    public static final int onConnectionLost = 24;


    public static final  int onWarning = 4 ;//告警信息
    public static final  int onUserJoin= 5 ;//注册的用户加入
    public static final  int onUserLeft= 6 ;//注册的用户离开
    public static final  int onUserPropertyChanged= 7 ;//注册的用户属性改变
    public static final  int onUserVideoStatus = 8 ;//房间成员的视频状态改变
    public static final  int onKickedout= 9 ;//被踢

    public static final  int onMessageReceived= 10 ;//收到消息
    public static final  int onRemotePubMsg= 11 ;//发布远程消息
    public static final  int onRemoteDelMsg= 12 ;//删除远程消息
    public static final  int onUpdateAttributeStream  = 13;//流属性更新

    public static final  int onShareMediaState = 18;//音视频播放状态
    public static final  int onShareScreenState = 19;//屏幕共享状态
    public static final  int onShareFileState = 20;//文档共享状态

    public static final  int onAudioVolume = 21 ;//音量回调
    public static final  int onRoomUser= 22 ;//房间人员变化
    public static final  int onRoomUserNumber= 23 ;//房间人数
    public static final  int onFirstVideoFrame= 25 ;//首帧视频回调
    public static final  int onRemind = 99;
    public static final  int onUserAudioStatus= 26 ;//用户音频状态
    public static final  int onAudioRoomSwitch = 27 ;//音视频房间切换
    public static final  int onVideoStatsReport = 28 ;//视频统计回调
    public static final  int onInfo = 29 ;//sdk信息回调
    public static final  int onDetachRendererFromResult = 30 ;//关闭视频回调，用于刷新页面
    public static final  int onRenderVideoFrame = 31 ;//视频回调


    /**
     * The callbacks from here down to the end of the class change no state and reach no listeners;
     * the frame hooks return false.
     */
    @Override
    public void onAudioStatsReport(String peerId, YSAudioStatsReport statsReport) {
    }

    @Override
    public void onAudioRoomSwitch(String isAudio, boolean status) {
    }

    @Override
    public void onAudioStateChange(String peerId, YS_AUDIO_STATE state) {

    }

    @Override
    public void onVideoStateChange(String peerId, String mediaId, YS_VIDEO_STATE state) {

    }

    @Override
    public void onVideoDeviceStateChanged(String peerId, int state) {

    }

    @Override
    public void onUserVideoStatus(String userId, int status, String mediaId) {

    }

    @Override
    public boolean onRenderVideoFrame(YSVideoFrame videoFrame, String peerId, int videoType) {
        // Only screen-share frames (type 103) are forwarded. While the screen is stopped only the
        // newest frame is held for the next start. Returning false leaves the frame unconsumed.
        if(videoType == 103){ //桌面共享视频数据
            if(isActivityStart){
                onStart();
                NotificationCenter.getInstance().postNotificationName(onRenderVideoFrame, videoFrame, videoType);
            }else{
                synchronized (RoomSession.class) {
                    // Earlier queued frames are dropped first, so a stopped screen holds one frame
                    // instead of one per rendered frame.
                    for (Iterator<RoomCacheMessage> iter = messageBuffer.iterator(); iter.hasNext(); ) {
                        if (iter.next().getKey() == onRenderVideoFrame) iter.remove();
                    }
                }
                addMessageToBuffer(onRenderVideoFrame, videoFrame, videoType);
            }
        }
        return false;
    }

    @Override
    public boolean onRenderVideoFrame(YSVideoFrame videoFrame, String peerId, int videoType, String mediaId) {
        return false;
    }

    @Override
    public boolean onCaptureVideoFrame(YSVideoFrame videoFrame, String mediaId) {
        return false;
    }

    @Override
    public boolean onRenderAudioFrame(YSAudioFrame audioFrame, String peerId, int videoType) {
        return false;
    }

    @Override
    public boolean onCaptureAudioFrame(YSAudioFrame audioFrame, String peerId, int videoType) {
        return false;
    }

    @Override
    public void onNetworkQuality(int quality, long delay) {

    }


    @Override
    public void onFirstVideoFrame(String peerId, int videoType, int width, int height, String mediaId) {

    }

    @Override
    public void onFirstAudioFrame(String peerId, int audioType) {

    }

    @Override
    public void onRemoteDelMsg(String name, String data, long msgTimeOffset, Object msgValue, boolean isHistoryMsg, String receivedData, String sendId, String associatedMsgID) {

    }

    @Override
    public void onRemotePubMsg(String name, String data, long msgTimeOffset, Object msgValue, boolean isHistoryMsg, String receivedData, String sendId, String associatedMsgID) {

    }

    @Override
    public void onRtcStatsReport(RtcStats rtcStats) {

    }
}
