/*
 * Exposes the playback-room API as a lazily created singleton that forwards most calls to the
 * YSRoomInterfaceImpl singleton captured when the wrapper is built. A caller runs the static init
 * and, optionally, setLoggerInfo, then getInstance, registers observers, joins with
 * joinPlayBackRoom, drives playback with the play, seek, pause and resume calls, and finishes with
 * leaveRoom and destroy. Each forwarding method checks the captured manager for null and, if it is
 * null, returns -1, false or null without calling anything. Observers and getters read and write
 * the manager's fields directly, so the implementation holds the state and this wrapper does not.
 */
package com.quavero.room;

import android.content.Context;

import com.quavero.room.bean.LogInfo;
import com.quavero.utils.XlogUtil;
import com.yswebrtc.RendererCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YSPlayBackInterface {
    /**
     * Volatile so that the double-checked creation in getInstance gives other threads a fully
     * constructed wrapper; destroy sets it back to null, so the next getInstance builds a new
     * wrapper.
     */
    private static volatile YSPlayBackInterface Instance;
    /**
     * Captured once per wrapper, when getInstance constructs it, and never reassigned; after
     * destroy an old wrapper keeps this reference, while a new wrapper fetches
     * YSRoomInterfaceImpl.getInstance() again.
     */
    private com.quavero.room.YSRoomInterfaceImpl manager = YSRoomInterfaceImpl.getInstance();
    /**
     * 自动订阅音视频流的选项键{@link #autoSubAV}，在joinPlayBackRoom的options中使用。
     * <p>Value: "true" 和"false"。
     */
    public static String autoSubAV = YSRoomInterfaceImpl.autoSubAV;
    /**
     * 音频流采集选项键{@link #AudioSource}，在joinPlayBackRoom的options中使用。
     * <p>Value: 0-系统默认({@link android.media.MediaRecorder.AudioSource#DEFAULT})，1-麦克风({@link android.media.MediaRecorder.AudioSource#MIC})，
     * 5-摄像头麦克风({@link android.media.MediaRecorder.AudioSource#CAMCORDER})，7-语音通话上行({@link android.media.MediaRecorder.AudioSource#VOICE_COMMUNICATION})。
     */
    public static String AudioSource = YSRoomInterfaceImpl.AudioSource;
    /**
     * 重连次数选项键{@link #max_reconnect_count}，在joinPlayBackRoom的options中使用。
     * <p>Value: 整型值，表示重连次数。
     */
    public static String max_reconnect_count = YSRoomInterfaceImpl.max_reconnect_count;
    /**
     * 白板选项键{@link #hasWhiteboard}。
     */
    public static String hasWhiteboard = YSRoomInterfaceImpl.hasWhiteboard;

    public void setInBackGround(boolean isBackground) {
        if (manager != null) {
            manager.setInBackGround(isBackground);
        }
    }

    public boolean isAudioOnlyRoom() {
        if (manager != null) {
            // The implementation stores the audio-only flag as an int, and only the value 1 counts
            // as true; 0 or any other value reports a normal room.
            return manager.isAudioOnlyRoom == 1;
        }
        return false;
    }

    public boolean isMuteAllStream() {
        if (manager != null) {
            return manager.isMuteAllStream;
        }
        return false;
    }

    /**
     * 初始化SDK。
     * @param mContext          App的Context。
     * @param service           服务器集群地址。
     * @param map               预留参数
     */
    public static void init(Context mContext, String service, HashMap<String, Object> map) {
        // Static and independent of Instance and manager, so it can run before getInstance; the
        // server address and the map go unchanged to YSRoomInterfaceImpl.init.
        YSRoomInterfaceImpl.init(mContext, service, map);
    }

    /**
     * 运行日志记录设置，同时输出到logcat。
     */
    public static void setLoggerInfo(int console_Level, String logFilePath) {
        // console_Level becomes the log filter, and logcat output is switched on whatever the
        // arguments are, before XlogUtil.initXlog applies the settings.
        LogInfo info = new LogInfo();
        info.filter = console_Level;
        info.logFilePath = logFilePath;
        info.isOutPutLogcat = true;

        XlogUtil.initXlog(info);
    }

    /**
     * 获取实例。
     *
     * @return 获取到的单例。
     */
    public static YSPlayBackInterface getInstance() {
        // Double-checked locking: the outer check skips the lock once the wrapper exists, and the
        // inner check, made under the class lock, stops two threads that both saw null from each
        // building a wrapper.
        if (null == Instance) {
            synchronized (YSPlayBackInterface.class) {
                if (null == Instance) {
                    Instance = new YSPlayBackInterface();
                }
            }
        }
        return Instance;
    }

    /**
     * 注册房间观察者以接收通知。
     *
     * @param callback 观察者对象。
     */
    public void registerRoomObserver(YSPlayBackInterfaceObserver callback) {
        if (null != manager) {
            // Overwrites the implementation's single callback field, so only the most recently
            // registered observer gets room notifications; passing null stores null there.
            manager._cbk = callback;
        }
    }

    /**
     * 注册媒体帧观察者。
     *
     * @param mfo 观察者对象。
     */
    public void registerMediaFrameObserver(YSMediaFrameObserver mfo) {
        if (null != manager) {
            // Like the room observer, this overwrites one field, so only the latest frame observer
            // is kept.
            manager._mfo = mfo;
        }
    }

    public void switchService(String service) {
        if (null != manager) {
            manager.switchService(service);
        }
    }

    /**
     * 加入回放房间。
     *
     * @param userId         用户Id
     * @param userRole       用户角色
     * @param token          token
     * @param serverMap      服务器地址以及端口号
     * @param options        业务相关参数
     *                       {@link #autoSubAV} {@link #AudioSource} {@link #max_reconnect_count} {@link #hasWhiteboard}
     * @return 结果码，参考{@link com.quavero.room.YSRoomConstant#ERR_BAD_PARAMETERS}；无实例时返回-1。
     */
    public int joinPlayBackRoom(String userId, int userRole, String token, Map<String, Object> serverMap, Map<String, Object> options) {
        if (manager != null) {
            // The result code comes straight from the implementation; the -1 fallback equals
            // YSRoomConstant's ERR_INTERNAL_EXCEPTION, so a caller cannot tell a missing manager
            // from that error by the code alone.
            return manager.joinPlayBackRoom(userId, userRole, token, serverMap, options);
        }
        return -1;
    }

    /**
     * 离开房间。
     *
     * @return 结果码，参考{@link com.quavero.room.YSRoomConstant#ERR_INVALID_STATUS}；无实例时返回-1。
     */
    public int leaveRoom() {
        return leaveRoom(false);
    }

    private int leaveRoom(boolean invalidData) {

        if (manager != null) {
            return manager.leaveRoom();
        }
        return -1;
    }


    public final JSONObject getRoomProperties() {
        if (manager != null) {
            // Returns the implementation's own JSONObject rather than a copy, so changes a caller
            // makes to it are seen by the implementation.
            return manager._room_properties;
        }
        return null;
    }

    public final RoomUser getMySelf() {
        if (manager != null) {
            return manager._myself;
        }
        return null;
    }

    public final RoomUser getUser(String userId) {
        if (manager != null) {
            return manager.getUser(userId);
        }
        return null;
    }

    public final Map<String, RoomUser> getUsers() {
        if (manager != null) {
            // Copies the entries into a new HashMap, so a caller can add or remove entries without
            // touching the implementation's map; the RoomUser values are the same objects, so
            // changes to a user are not isolated.
            Map<String, RoomUser> map = new HashMap<>();

            map.putAll(manager._users);
            return map;
        }
        return null;
    }

    public int playVideo(String userId, Object _sfv, RendererCommon.ScalingType type) {
        if (manager != null) {
            // This overload has no channel id and forwards to the implementation's three-argument
            // playVideo; the view is typed as Object, so the compiler does not check its kind
            // here.
            return manager.playVideo(userId, _sfv, type);
        }
        return -1;
    }

    /**
     * @param userId    用户ID。
     * @param sfv       视图对象。
     * @param type      缩放类型，参考{@link RendererCommon.ScalingType}。
     * @param channelId 流通道ID。
     * @return 结果码，参考{@link com.quavero.room.YSRoomConstant#ERR_NOT_INITIALIZED}；无实例时返回-1。
     */
    public int playVideo(String userId, Object sfv, RendererCommon.ScalingType type, String channelId) {
        if (manager != null) {
            return manager.playVideo(userId, sfv, type, channelId);
        }
        return -1;
    }

    /**
     * 停止音视频流的播放，释放相关资源。
     *
     * @param userId 用户ID。
     * @return 结果码，参考{@link com.quavero.room.YSRoomConstant#ERR_BAD_PARAMETERS}；无实例时返回-1。
     */
    public int unPlayVideo(String userId) {
        if (manager != null) {
            return manager.unPlayVideo(userId);
        }
        return -1;
    }

    /**
     * 停止音视频流的播放，释放相关资源。
     *
     * @param userId    用户ID。
     * @param channelId 流通道ID。
     * @return 结果码，参考{@link com.quavero.room.YSRoomConstant#ERR_BAD_PARAMETERS}；无实例时返回-1。
     */
    public int unPlayVideo(String userId, String channelId) {
        if (manager != null) {
            return manager.unPlayVideo(userId, channelId);
        }
        return -1;
    }

    /**
     * playMedia, playScreen and playFile each forward to the implementation method of the same
     * name and pass the view through untyped; each has an unPlay counterpart below that stops that
     * stream.
     */
    public int playMedia(String userId, Object sfv, RendererCommon.ScalingType type) {
        if (manager != null) {
            return manager.playMedia(userId, sfv, type);
        }
        return -1;
    }

    public int playScreen(String userId, Object sfv, RendererCommon.ScalingType type) {
        if (manager != null) {
            return manager.playScreen(userId, sfv, type);
        }
        return -1;
    }

    public int playFile(String userId, Object sfv, RendererCommon.ScalingType type) {
        if (manager != null) {
            return manager.playFile(userId, sfv, type);
        }
        return -1;
    }


    /**
     * 停止共享桌面流的播放，释放相关资源。
     *
     * @param userId 用户ID。
     * @return 结果码，参考{@link com.quavero.room.YSRoomConstant#ERR_BAD_PARAMETERS}；无实例时返回-1。
     */
    public int unPlayScreen(String userId) {
        if (manager != null) {
            return manager.unPlayScreen(userId);
        }
        return -1;
    }

    /**
     * 停止共享文件流的播放，释放相关资源。
     *
     * @param userId 用户ID。
     * @return 结果码，参考{@link com.quavero.room.YSRoomConstant#ERR_BAD_PARAMETERS}；无实例时返回-1。
     */
    public int unPlayFile(String userId) {
        if (manager != null) {
            return manager.unPlayFile(userId);
        }
        return -1;
    }


    /**
     * 停止共享媒体流的播放，释放相关资源。
     *
     * @param userId 用户ID。
     * @return 结果码，参考{@link com.quavero.room.YSRoomConstant#ERR_BAD_PARAMETERS}；无实例时返回-1。
     */
    public int unPlayMedia(String userId) {
        if (manager != null) {
            return manager.unPlayMedia(userId);
        }
        return -1;
    }

    /**
     * 播放远程音频。
     *
     * @param userId 用户ID。
     * @return 结果码，参考{@link com.quavero.room.YSRoomConstant#ERR_BAD_PARAMETERS}；无实例时返回-1。
     */
    public int playAudio(String userId) {
        if (manager != null) {
            return manager.playAudio(userId);
        }
        return -1;
    }

    /**
     * 停止播放远程音频。
     *
     * @param userId 用户ID。
     * @return 结果码，参考{@link com.quavero.room.YSRoomConstant#ERR_BAD_PARAMETERS}；无实例时返回-1。
     */
    public int unPlayAudio(String userId) {
        if (manager != null) {
            return manager.unPlayAudio(userId);
        }
        return -1;
    }

    /**
     * 打开/关闭扬声外播。
     *
     * @param enable true：启用；false：不启用。
     * @return 错误码
     */
    public int useLoudSpeaker(boolean enable) {
        if (manager != null) {
            return manager.useLoudSpeaker(enable);
        }
        return -1;
    }

    /**
     * The version is a static constant of the implementation, yet this still returns null when no
     * manager was captured.
     */
    public String getVersion() {
        if (manager != null) {
            return YSRoomInterfaceImpl.SDKVERSION;
        }
        return null;
    }

    /**
     * Shares its name with the three-argument playMedia, but this overload takes a play or stop
     * flag and returns no result code.
     */
    public void playMedia(boolean isPlay) {
        if (manager != null) {
            manager.playMedia(isPlay);
        }
    }

    /**
     * The position goes through unchanged, in milliseconds; no range check against the recording's
     * length happens here.
     */
    public void seekPlayback(long millis) {
        if (manager != null) {
            manager.seekPlayback(millis);
        }
    }

    public void pausePlayback() {
        if (manager != null) {
            manager.pausePlayback();
        }
    }

    public void resumePlayBack() {
        if (manager != null) {
            manager.resumePlayBack();
        }
    }

    /**
     * Returns nothing, so any result of the request comes from the implementation and not from
     * this call.
     */
    public void getPlayBackRoomJson(String recordUrl) {
        if (manager != null) {
            manager.getPlayBackRoomJson(recordUrl);
        }
    }

    /**
     * Destroys the implementation first and then drops the static wrapper; references a caller
     * still holds keep pointing at the old wrapper and its old manager, while the next getInstance
     * creates a fresh wrapper.
     */
    public void destroy() {
        if (manager != null) {
            manager.destroy();
        }
        Instance = null;
    }


}
