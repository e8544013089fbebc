/*
 * Exposes the room SDK to applications as a thin facade over the YSRoomInterfaceImpl singleton
 * held in manager. Most instance methods forward their arguments unchanged and, when manager is
 * null, return a fixed fallback instead: -1 for int results, null for objects, false for booleans,
 * 0 for the port, or nothing for void methods. A few getters and setters read or write the impl's
 * fields directly, so they expose its live state rather than a snapshot. The facade is a lazily
 * built singleton that destroy clears. Static helpers handle SDK setup, logging and camera
 * orientation without needing an instance.
 */
package com.quavero.room;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.quavero.room.bean.LogInfo;
import com.quavero.room.bean.YSVideoRotation;
import com.quavero.room.entity.YS_VIDEO_STREAM_TYPE;
import com.quavero.utils.XlogUtil;
import com.yswebrtc.CameraEnumerationAndroid;
import com.yswebrtc.RendererCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class YSRoomInterface {
	/**
	 * Volatile is what makes the double-checked locking in getInstance work: without it, another
	 * thread could see a non-null reference before the constructor's field writes, including
	 * manager, are visible.
	 */
	private static volatile YSRoomInterface Instance;
	/**
	 * Resolved once per facade, when it is constructed. That happens on the first getInstance call
	 * and again on the first call after destroy has cleared Instance.
	 */
	private YSRoomInterfaceImpl manager = YSRoomInterfaceImpl.getInstance();

	/**
	 * These static copies are taken once, when this class initializes. Assigning a new value to
	 * one of them changes only this field, not the value in YSRoomInterfaceImpl.
	 */
	public static String autoSubAV = YSRoomInterfaceImpl.autoSubAV;//加入房间后是否直接开始播放视频
	public static String AudioSource = YSRoomInterfaceImpl.AudioSource;//手机采集音频的源
	public static String max_reconnect_count = YSRoomInterfaceImpl.max_reconnect_count;
	public static String useSecureSocket = YSRoomInterfaceImpl.useSecureSocket;
	public static String enctryptMediaData = YSRoomInterfaceImpl.encryptMediaData;
	public static String ysHost = YSRoomInterfaceImpl.ysHost;
	public static String ysPort = YSRoomInterfaceImpl.ysPort;
	public static String hasWhiteboard = YSRoomInterfaceImpl.hasWhiteboard;//是否有白板
	public static String isAutoDisconnect = YSRoomInterfaceImpl.isAutoDisconnect;//SDK是否会自动检测网络并无限重连
	public static String isDisableAGC = YSRoomInterfaceImpl.isDisableAGC;//设置是否关掉设备的自动增益功能

	public static String ysRoomType = YSRoomInterfaceImpl.ysRoomType;

	public static String ysVideocodec = YSRoomInterfaceImpl.ysVideocodec;//设置视频编码
	public static String ysAutoCloseCamera = YSRoomInterfaceImpl.ysAutoCloseCamera;//应用切换后台时，是否关闭摄像头采集。
	public static String ysAudioStereo = YSRoomInterfaceImpl.ysAudioStereo;//是否支持立体声模式。

	/**
	 * 初始化
	 */
	public static void init(Context context, String otherBundleId, HashMap<String, Object> params){
		// Static, so it can run before getInstance has created the facade; all three arguments go
		// to the impl unchanged.
		YSRoomInterfaceImpl.init(context, otherBundleId, params);
	}

    public static void setLoggerInfo(int logLevel,String logFilePath){
        // Builds a new LogInfo on each call. Logcat output is always switched on, whatever
        // logLevel is, while the level and file path are passed through as given.
        LogInfo mLogInfo = new LogInfo();
        mLogInfo.filter = logLevel;
        mLogInfo.isOutPutLogcat = true;
        mLogInfo.logFilePath = logFilePath;
        XlogUtil.initXlog(mLogInfo);
    }

	/**
	 * 设置视频分辨率
	 */
	@Deprecated
    public int setVideoProfile(int width, int height) {
		// Deprecated width/height overload. It uses the same -1 fallback as the VideoProfile
		// overload below.
		if(manager != null ){
			return manager.setVideoProfile(width,height);
		}else{
			return -1;
		}
	}

	public int setVideoProfile(VideoProfile videoProfile){
		if(manager != null ){
			return manager.setVideoProfile(videoProfile);
		}else{
			return -1;
		}
	}

    /**
     *
     * @return 单例实例
     */
    public static YSRoomInterface getInstance(){
    	// First, unsynchronized check: once the instance exists, callers return without taking the
    	// class lock.
    	if(Instance == null){
    		synchronized (YSRoomInterface.class){
    			// Second check inside the lock. It stops two threads that both passed the first
    			// check from each creating a facade.
    			if(Instance == null){
    				Instance = new YSRoomInterface();
    			}
    		}
    	}
    	return Instance;
    }

	public void setTestServer(String ip, int port) {
		if(manager != null){
			// Stores the pair directly in impl fields without calling any impl method, so it only
			// matters to impl code that later reads _test_ip and _test_port.
			manager._test_ip = ip;
			manager._test_port = port;
		}
	}

	@Deprecated
	public void setAttributes(Map<String,Object> attrDict) {
		if (manager != null) {
			manager.setAttributes(attrDict);
		}
	}

	public void setLocalVideoMirrorMode(YSVideoMirrorMode mirrorMode) {
		if (manager != null) {
			manager.setLocalVideoMirrorMode(mirrorMode);
		}
	}


	/**
	 * 注册房间事件回调
	 * @param cbk
	 */
	public void registerRoomObserver(YSRoomInterfaceObserver cbk){
		if(manager != null){
			// The impl keeps a single observer slot. Registering again replaces the previous
			// observer, and passing null stores null.
			manager._cbk = cbk;
		}
	}

	/**
	 * 注册缓冲的视频桢数据
	 * @param ysmfo
	 */
	public void registerMediaFrameObserver(YSMediaFrameObserver ysmfo) {
		if(manager != null){
			// Same single-slot rule as the room observer: the last registered frame observer wins.
			manager._mfo = ysmfo;
		}
	}
	/**
	 * 加入房间
	 * @param roomid
	 * @param roleid
	 * @param username
	 * @param roomProperties
	 * @param userProperties
	 * @return
	 */
	public int joinRoom(String roomid, final int roleid, String username, Map<String, Object> roomProperties, Map<String, Object> userProperties) {
		if(manager != null){
			// roleid is declared final only here in the facade; the value is forwarded unchanged.
			return manager.joinRoom(roomid, roleid, username, roomProperties, userProperties);
		}else{
			return -1;
		}
	}

	/**
	 * 新版加入房间请求接口
	 * @param roomid
	 * @param username
	 * @param reservedInfo
	 * @param params
	 * @return
	 */
	public int joinRoomEx(String roomid, String username, String reservedInfo, Map<String,Object> params) {
		if(manager != null){
			return manager.joinRoomEx(roomid, username, reservedInfo, params);
		}else{
			return -1;
		}
	}

	public void switchService(String service){
		if(manager != null){
			manager.switchService(service);
		}
	}


	/**
	 * 退出房间
	 * @return
	 */
	public int leaveRoom() {
		// The public entry always passes invalidData as false. Only code inside this class can
		// reach the private overload with another value.
		return leaveRoom(false);
	}

	private int leaveRoom(boolean invalidData){
		if(manager != null){
    		return manager.leaveRoom(invalidData);
    	}else{
    		return -1;
    	}
	}

	public final JSONObject getRoomProperties() {
		if(manager != null){
			// Returns the impl's own JSONObject reference, so anything a caller changes in it
			// changes the shared room properties.
			return manager._room_properties;
		}else{
			return null;
		}
	}

	public final RoomUser getMySelf() {
		if(manager != null){
			return manager._myself;
		}else{
			return null;
		}
	}

	public final RoomUser getUser(String userId) {
		if(manager != null){
			return manager.getUser(userId);
		}else{
			return null;
		}
	}

	public final Map<String, RoomUser> getUsers() {
		if(manager != null){
			// This is a shallow copy. Callers may add or remove entries without touching the
			// impl's _users map, but the RoomUser objects are the same instances the impl holds.
			Map<String, RoomUser> users = new HashMap<String,RoomUser>();
			users.putAll(manager._users);
			return users;
		}else{
			return null;
		}
	}

	public int playVideo(String userId, Object videoView, RendererCommon.ScalingType scalingType){
		if(manager != null){
			return manager.playVideo(userId, videoView, scalingType);
		}else{
			return -1;
		}
	}

	/**
	 * The overload with a streamId lets the caller pick one of a user's streams; the
	 * three-argument form leaves that choice to the impl.
	 */
	public int playVideo(final String userId, Object videoView, RendererCommon.ScalingType scalingType, String streamId) {
		if(manager != null){
			return manager.playVideo(userId, videoView, scalingType, streamId);
		}else{
			return -1;
		}
	}

	public int unPlayVideo(final String userId){
		if(manager != null){
			return manager.unPlayVideo(userId);
		}else{
			return -1;
		}
    }

	/**
	 * Stream-specific counterpart of unPlayVideo(userId), for the same case as the four-argument
	 * playVideo.
	 */
	public int unPlayVideo(final String userId, String streamId) {
		if(manager != null){
			return manager.unPlayVideo(userId, streamId);
		}else{
			return -1;
		}
    }

	public int playMedia(String userId, Object videoView, RendererCommon.ScalingType fit){
		if(manager != null){
			return manager.playMedia(userId, videoView, fit);
		}else{
			return -1;
		}
	}

	public int playScreen(String userId, Object videoView, RendererCommon.ScalingType fit){
		if(manager != null){
			return manager.playScreen(userId, videoView, fit);
		}else{
			return -1;
		}
	}

	/**
	 * 播放文件流
	 * @param userId
	 * @param videoView
	 * @param fit
	 * @return
	 */
	public int playFile(String userId, Object videoView, RendererCommon.ScalingType fit){
		if(manager != null){
			return manager.playFile(userId, videoView, fit);
		}else{
			return -1;
		}
	}

	/**
	 * 停止播放屏幕共享流
	 * @param userId
	 * @return
	 */
	public int unPlayScreen(final String userId){
		if(manager != null){
			return manager.unPlayScreen(userId);
		}else{
			return -1;
		}
    }

	/**
	 * 停止播放文件流
	 * @param userId
	 * @return
	 */
	public int unPlayFile(final String userId) {
		if(manager != null){
			return manager.unPlayFile(userId);
		}else{
			return -1;
		}
    }

	public int unPlayMedia(final String userId) {
		if(manager != null){
			return manager.unPlayMedia(userId);
		}else{
			return -1;
		}
    }


	/**
	 * 播放音频流
	 * @param userId
	 * @return
	 */
	public int playAudio(final String userId) {
		if(manager != null){
			return manager.playAudio(userId);
		}else{
			return -1;
		}
    }

	/**
	 * 停止播放音频流
	 * @param userId
	 * @return
	 */
	public int unPlayAudio(final String userId) {
		if(manager != null){
			return manager.unPlayAudio(userId);
		}else{
			return -1;
		}
    }

	/**
	 * 推摄像头流
	 * @return
	 */
	public int publishVideo(){
		if(manager != null){
			return manager.publishVideo();
		}else{
			return -1;
		}
    }

	/**
	 * 推音频流
	 * @return
	 */
	public int publishAudio() {
		if(manager != null){
			return manager.publishAudio();
		}else{
			return -1;
		}
    }

	/**
	 * 停止摄像头流
	 * @return
	 */
	public int unPublishVideo(){
		if(manager != null){
			return manager.unPublishVideo();
		}else{
			return -1;
		}
    }

	/**
	 * 停止音频流
	 * @return
	 */
	public int unPublishAudio(){
		if(manager != null){
			return manager.unPublishAudio();
		}else{
			return -1;
		}
    }

    /**
     * role is an array, so one call can cover several roles; tellWhom and properties are forwarded
     * untouched.
     */
    public int changeUserPropertyByRole(int[] role, String tellWhom, HashMap<String, Object> properties){
		if(manager != null){
			return manager.changeUserPropertyByRole(role, tellWhom, properties);
		}else{
			return -1;
		}
    }

    public int batchChangeUserProperty(String[] userIds, String tellWhom,HashMap<String,Object> properties){
		if(manager != null){
			return manager.batchChangeUserProperty(userIds, tellWhom, properties);
		}else{
			return -1;
		}
    }

    /**
     * Single key/value form. The overload below takes a whole map of properties for the same user.
     */
    public int changeUserProperty(String userId,String tellWhom, String key, Object value){
		if(manager != null){
			return manager.changeUserProperty(userId, tellWhom, key, value);
		}else{
			return -1;
		}
    }

	public int changeUserProperty(String userId, String tellWhom, HashMap<String, Object> properties) {
		if(manager != null){
			return manager.changeUserProperty(userId, tellWhom, properties);
		}else{
			return -1;
		}
    }

    public int disableLocalVideo(boolean isDisable){
		if(manager != null){
			return manager.disableLocalVideo(isDisable);
		}else{
			return -1;
		}
    }

    public int disableLocalAudio(boolean isDisable){
		if(manager != null){
			return manager.disableLocalAudio(isDisable);
		}else{
			return -1;
		}
    }

	public int sendMessage(String msg, String toId, Map<String, Object> properties) {
		if(manager != null){
			return manager.sendMessage(msg, toId, properties);
		}else{
			return -1;
		}
	}

	/**
	 * The pubMsg overloads differ only in their trailing arguments: association ids, an extra
	 * method-invoke map, a commit time reference, or a commit time plus an expiry. Each forwards
	 * to the matching impl overload.
	 */
	public int pubMsg(String name, String id, String toId, Object data, boolean save, String associatedMsgID, String associatedUserID) {
		if(manager != null){
			return manager.pubMsg(name, id, toId, data, save, associatedMsgID, associatedUserID);
		}else{
			return -1;
		}
	}

	public int pubMsg(String name, String id, String toId, Object data, boolean save, String associatedMsgID, String associatedUserID, Map<String, Object> methodInvokeMap) {
		if(manager != null){
			return manager.pubMsg(name, id, toId, data, save, associatedMsgID, associatedUserID, methodInvokeMap);
		}else{
			return -1;
		}
	}

	public int pubMsg(String name, String id, String toId, Object data, boolean save, long commitTimeRef) {
		if(manager != null){
			return manager.pubMsg(name, id, toId, data, save, commitTimeRef);
		}else{
			return -1;
		}
	}

	public int pubMsg(String name, String id, String toId, Object data, boolean save, long commitTimeRef, long expireTime) {
		if(manager != null){
			return manager.pubMsg(name, id, toId, data, save, commitTimeRef, expireTime);
		}else{
			return -1;
		}
	}

	/**
	 * Counterpart of pubMsg that removes a message by name and id. switchOnlyAudioRoom uses it to
	 * retract its own message.
	 */
	public int delMsg(String name, String id, String toId, Object data) {
		if(manager != null){
			return manager.delMsg(name, id, toId, data);
		}else{
			return -1;
		}
	}

	public int evictUser(String userId) {
    	if(manager != null){
    		return manager.evictUser(userId);
    	}else{
    		return -1;
    	}
    }

	/**
	 * kick_time is passed through unchanged; the one-argument overload leaves it to the impl.
	 */
	public int evictUser(String userId, int kick_time) {
		if(manager != null){
			return manager.evictUser(userId, kick_time);
		}else{
			return -1;
		}
    }

	public int selectCameraPosition(boolean bUseFrontCamera) {
		if(manager != null){
			return manager.selectCameraPosition(bUseFrontCamera);
		}else{
			return -1;
		}
    }

	public boolean isLocalVideoEnabled() {
		if(manager != null){
			return manager.isLocalVideoEnabled();
		}else{
			return false;
		}
    }

	public int enableLocalVideo(boolean isEnable){
		if(manager != null){
			return manager.enableLocalVideo(isEnable);
		}else{
			return -1;
		}
    }

	public boolean isLocalAudioEnabled() {
		if(manager != null){
			return manager.isLocalAudioEnabled();
		}else{
			return false;
		}
    }

	public int enableLocalAudio(boolean isEnable){
		if(manager != null){
			return manager.enableLocalAudio(isEnable);
		}else{
			return -1;
		}
    }

	/**
	 * The volume is addressed by sender id plus streamType, so one user's streams can be set
	 * separately.
	 */
	public int setRemoteAudioVolume(double volume, String fromId, int streamType) {
		if(manager != null){
			return manager.setRemoteAudioVolume(volume, fromId, streamType);
		}else{
			return -1;
		}
    }

	public int useLoudSpeaker(boolean use) {
		if(manager != null){
			return manager.useLoudSpeaker(use);
		}else{
			return -1;
		}
    }

	public String getVersion() {
		if(manager != null){
			// The version is a static constant, but it is reported only while manager is non-null;
			// otherwise the result is null.
			return YSRoomInterfaceImpl.SDKVERSION;
		}else{
			return null;
		}
    }

	public void pauseLocalCamera() {
		if(manager != null){
			manager.pauseLocalCamera();
		}
	}


	public void resumeLocalCamera() {
		if(manager != null){
			manager.resumeLocalCamera();
		}
	}

	public boolean isAudioOnlyRoom() {
		// The impl stores audio-only mode as an int in which 1 means on. switchOnlyAudioRoom
		// writes 2 for off, and any value other than 1 reads as false.
		return (manager != null) && (manager.isAudioOnlyRoom == 1);
	}

	public boolean isMuteAllStream() {
		if(manager != null){
			return manager.isMuteAllStream;
		}else{
			return false;
		}
	}

	public void setMuteAllStream(boolean isMuteAllStream) {
		if(manager != null){
			// Only sets the flag on the impl; no impl method runs. Any effect depends on impl code
			// that reads isMuteAllStream.
			manager.isMuteAllStream = isMuteAllStream;
		}
	}

	public void startShareMedia(String strUrl, boolean isVideo, String toId, Map<String, Object> attrs){
		if(manager != null){
			manager.startShareMedia(strUrl, isVideo, toId, attrs);
		}
	}

	public boolean stopShareMedia() {
		if(manager != null){
			return manager.stopShareMedia();
		}else{
			return false;
		}
	}

	public void seekMedia(long pos){
		if(manager != null){
			manager.seekMedia(pos);
		}
	}

	/**
	 * This boolean overload pauses or resumes shared media. The three-argument playMedia above
	 * renders a user's media stream instead.
	 */
	public void playMedia(boolean play) {
		if(manager != null){
			manager.playMedia(play);
		}
	}

	public void enableOtherAudio(boolean enabe) {
		if(manager != null){
			manager.enableOtherAudio(enabe);
		}
	}

	/**
	 * Client-side recording keyed by recId; the callback goes straight to the impl.
	 * stopRecordStream takes the same recId.
	 */
	public void startRecordStream(final String recId,int encodeVideo,StreamRecordCallBack callBack){
		if(manager != null){
			manager.startRecordStream(recId, encodeVideo, callBack);
		}
	}

	public void stopRecordStream(final String recId,StreamRecordCallBack callBack){
		if(manager != null){
			manager.stopRecordStream(recId, callBack);
		}
	}

	/**
	 * Server-side recording, separate from startRecordStream. All five arguments are forwarded
	 * untouched, and stopServerRecord takes none.
	 */
	public int startServerRecord(int fileType, int layout, int recType, long recId, long beginTime) {
		if(manager != null){
			return manager.startServerRecord(fileType, layout, recType, recId, beginTime);
		}else{
			return -1;
		}
	}

	public int stopServerRecord() {
		if(manager != null){
			return manager.stopServerRecord();
		}else{
			return -1;
		}
	}

	public void enableSendMyVoice(boolean enable) {
		if(manager != null){
			manager.enableSendMyVoice(enable);
		}
    }

	public void changeDefaultServer(String pickedServer) {
		if(manager != null){
			manager.changeDefaultServer(pickedServer);
		}
    }

	public String getDefaultServerName() {
    	if(manager != null){
    		// Reads the impl field directly, so the result reflects the last changeDefaultServer
    		// call as the impl applied it.
    		return manager.defaultServerName;
    	}else{
    		return null;
    	}
    }

	public void setInBackGround(boolean isInBackGround){
		if(manager != null){
			manager.setInBackGround(isInBackGround);
		}
	}

	public void switchOnlyAudioRoom(boolean isAudioOnlyRoom){
		if(manager != null){
			// Encodes the flag as 1 for audio-only and 2 otherwise, the encoding isAudioOnlyRoom
			// checks against 1. The flag is written before any message is sent.
			manager.isAudioOnlyRoom = isAudioOnlyRoom?1:2;
			if (manager.isAudioOnlyRoom==1) {
				// When audio-only mode is turned on, a saved "OnlyAudioRoom" message is published
				// to "__all" with an empty map as data. When it is turned off, the same name and
				// id are deleted. For example, true makes the stored value 1 and takes the publish
				// branch, while false stores 2 and takes the delete branch. Both calls go through
				// this facade's own pubMsg and delMsg.
				pubMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap(), true, null, null);
			} else {
				delMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap<>());
			}
		}

	}

    public ArrayList<String> getDocServerAddrBackupList() {
		if(manager != null){
			// Returns the impl's own list, not a copy.
			return manager.DocServerAddrBackupList;
		}else{
			return null;
		}

    }

    public String get_host() {
		if(manager != null){
			return manager._host;
		}else{
			return null;
		}
    }

    public int get_port() {
		if(manager != null){
			return manager._port;
		}else{
			// 0 is the port fallback here, where the other int methods use -1.
			return 0;
		}
    }

    public void getRoomUserNum(int[] role, String tellWhom){
    	if(manager != null){
    		manager.getRoomUserNum(role, tellWhom);
    	}
    }

	/**
	 * Paged query: offset and limit select the window, and nickWord and params are forwarded as
	 * given. The method returns nothing; any result comes back through the impl.
	 */
	public void getRoomUsers(int roles[], int offset, int limit, String nickWord, HashMap<String, Object> params) {
    	if(manager != null){
    		manager.getRoomUsers(roles, offset, limit, nickWord, params);
    	}
	}

    public void destroy(){
    	if(manager != null){
    		// The impl is torn down first. Instance is then cleared even when manager was null, so
    		// the next getInstance builds a new facade that fetches
    		// YSRoomInterfaceImpl.getInstance() again.
    		manager.destroy();
    	}
		Instance = null;
    }

/********************************************* 文档相关  *********************************************/
    public String getClassDocServerAddr(){
    	if(manager != null){
    		// Read straight from the impl field, so it holds whatever address the impl has most
    		// recently stored.
    		return manager.ClassDocServerAddr;
    	}else{
    		return null;
    	}
    }

    public String getClassDocServerAddrBackup() {
		if(manager != null){
			return manager.ClassDocServerAddrBackup;
		}else{
			return null;
		}
    }

/*********************************************文档相关*********************************************/

/********************************************* 音效相关  *********************************************/
	public int startPlayAudioFile(String filePathString, boolean isPlayLoop, Progress progress){
		// Three sources for the same effect player: a file path, an asset descriptor, or a raw
		// resource id. isPlayLoop and the Progress callback are forwarded for each.
		if(manager != null){
			return manager.startPlayAudioFile(filePathString, isPlayLoop, progress);
		}else{
			return -1;
		}
	}

	public int startPlayAudioFile(AssetFileDescriptor descriptor, boolean isPlayLoop, Progress progress){
		if(manager != null){
			return manager.startPlayAudioFile(descriptor, isPlayLoop, progress);
		}else{
			return -1;
		}
	}

	public int startPlayAudioFile(int rawId, boolean isPlayLoop, Progress progress){
		if(manager != null){
			return manager.startPlayAudioFile(rawId, isPlayLoop, progress);
		}else{
			return -1;
		}
	}

	/**
	 * soundId identifies which playing effect to stop. The pause, resume and volume calls below
	 * take the same id.
	 */
	public int stopPlayAudioFile(int soundId){
		if(manager != null){
			return manager.stopPlayAudioFile(soundId);
		}else{
			return -1;
		}
	}

	public int pauseAudioFile(int soundId){
		if(manager != null){
			return manager.pauseAudioFile(soundId);
		}else{
			return -1;
		}
	}

	public int resumeAudioFile(int soundId){
		if(manager != null){
			return manager.resumeAudioFile(soundId);
		}else{
			return -1;
		}
	}

	public int setAudioFileVolume(int soundId, float volume){
		if(manager != null){
			return manager.setAudioFileVolume(soundId, volume);
		}else{
			return -1;
		}
	}

	/********************************************* 音效相关  *********************************************/

	/********************************************* 网络质量检测  *********************************************/
	public void startNetworkTest(){
		// Start and stop are forwarded separately; this facade keeps no state between them.
		if(manager != null){
			manager.startNetworkTest();
		}
	}

	public void stopNetworkTest(){
		if(manager != null){
			manager.stopNetworkTest();
		}
	}

	/********************************************* 网络质量检测  *********************************************/
	/********************************************* 音频设备  *********************************************/
	public Set<AppRTCAudioManager.AudioDevice> getAudioDevices(){
		// Two guards: the audio manager can be null even when manager is not, and either case
		// returns null.
		if(manager != null && manager._audioManager != null){
			return manager._audioManager.getAudioDevices();
		}else{
			return null;
		}
	}

	/********************************************* 音频设备  *********************************************/


    /********************************************* 视频设备  *********************************************/
	/**
	 * Gets all current cameras index by name.
	 */
	public String[] getDeviceNames() {
		if(manager != null){
			// Names from this list are the input switchCameraByName expects.
			return manager.getDeviceNames();
		}else{
			return null;
		}
	}

	public void switchCameraByName(String cameraName){
		if(manager != null){
			manager.switchCameraByName(cameraName);
		}
	}

    /**
     * Marked as needing API level 21 (Lollipop); callers on older devices must not reach it. The
     * same applies to stopShareScreen.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startShareScreen(Intent screenData){
		if(manager != null){
			manager.startShareScreen(screenData);
		}
	}

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopShareScreen(){
		if(manager != null){
			manager.stopShareScreen();
		}
	}

	/**
	 * Sets the profile for the secondary small stream, which enableDualStream below turns on or
	 * off.
	 */
	public int setSmallStreamParameter(VideoProfile videoProfile){
		if(manager != null){
			return manager.setSmallStreamParameter(videoProfile);
		}else{
			return -1;
        }
    }

	/********************************************* 视频设备  *********************************************/



    public int startAudioRecording(String fileName){
		// startAudioRecording, stopAudioRecording and pauseAudioRecording all forward to the impl
		// with the same -1 fallback. pauseAudioRecording takes a boolean that the impl uses for
		// both pausing and resuming.
		if(manager != null){
			return manager.startAudioRecording(fileName);
		}else{
			return -1;
		}
	}

	public int stopAudioRecording(){
		if(manager != null){
			return manager.stopAudioRecording();
		}else{
			return -1;
		}
	}

    public int pauseAudioRecording(boolean pause){
		if(manager != null){
			return manager.pauseAudioRecording(pause);
		}else{
			return -1;
		}
	}

	public int enableDualStream(boolean enable){
		if(manager != null){
			return manager.enableDualStream(enable);
		}else{
			return -1;
		}
	}

	/**
	 * Sets the default stream type for remote video. setRemoteVideoStreamType below targets one
	 * user and stream.
	 */
	public int setRemoteDefaultVideoStreamType(YS_VIDEO_STREAM_TYPE videoStreamType){
		if(manager != null){
			return manager.setRemoteDefaultVideoStreamType(videoStreamType);
		}else{
			return -1;
		}
	}

	public int setRemoteVideoStreamType(YS_VIDEO_STREAM_TYPE videoStreamType,String userId,String streamId){
		if(manager != null){
			return manager.setRemoteVideoStreamType(videoStreamType,userId,streamId);
		}else{
			return -1;
		}
	}

	public static void setCameraOrientation(YSVideoRotation rotation){
		// Static and independent of manager: it passes the rotation's integer value to
		// CameraEnumerationAndroid. A null rotation throws NullPointerException here.
		CameraEnumerationAndroid.setCameraOrientation(rotation.getValue());
	}

	public void uploadLogOfFailDoc(String docId, String nChecksum, String nFileID, String errorMsg){
		// Both the impl and its yslogPoint helper must be non-null; otherwise the failure report
		// is silently dropped.
		if(manager != null && manager.yslogPoint != null){
			manager.yslogPoint.uploadLogOfFailDoc(docId,nChecksum,nFileID,errorMsg);
		}
	}
}
