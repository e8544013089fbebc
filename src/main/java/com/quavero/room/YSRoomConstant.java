/*
 * Collects the room SDK's connection and media states, request ids, web API paths, error and info
 * codes, video size presets and related strings in one lazily created singleton. Every public
 * value except VIDEO_DEFINES is an instance field, so callers reach the values through
 * getInstance(). destroy drops the shared instance, so the next getInstance creates a new one.
 */
package com.quavero.room;

public class YSRoomConstant {
    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile YSRoomConstant instance;
    /**
     * Connection states take consecutive values from 0 for idle to 8 for disconnected.
     */
    public final int STATUS_IDLE = 0;
    public final int STATUS_ENTERROOM = 1;
    public final int STATUS_GETTINGCFG = 2;
    public final int STATUS_CONNECTING = 3;
    public final int STATUS_CONNECTED = 4;
    public final int STATUS_JOINING = 5;
    public final int STATUS_ALLREADY = 6;
    public final int STATUS_DISCONNECTING = 7;
    public final int STATUS_DISCONNECTED = 8;

    //媒体状态
    public final int MEDIASATUS_IDLE = 0;
    public final int MEDIASATUS_INITIALIZING = 1;
    public final int MEDIASATUS_RUNNING = 2;
    public final int MEDIASATUS_CLOSING = 3;

    //通用REQUEST_ID
    public final int REQUEST_TYPE_JION = 1;
    public final int REQUEST_TYPE_LEAVE = 2;
    public final int REQUEST_TYPE_PUB = 3;
    public final int REQUEST_TYPE_SUB = 4;
    public final int REQUEST_TYPE_ICE = 5;
    public final int REQUEST_TYPE_UNPUB = 6;
    public final int REQUEST_TYPE_UNSUB = 7;
    public final int REQUEST_ID_UNIVERSAL = 99;//通用的自定义标识


    //http头
    public final String HTTP = "http://";
    public final String HTTPS = "https://";

    //http请求后缀
    public final String WEBFUNC_ENTRYROOM = "/ClientAPI/enterroom";
    /**
     * The paths fall into two groups by prefix: /ClientAPI for room, file and user queries, and
     * /LogData for log and equipment reports.
     */
    public final String WEBFUNC_GETFILELIST = "/ClientAPI/getroomfile";
    public final String WEBFUNC_GETSERVERAREA = "/ClientAPI/getserverarea";
    public final String WEBFUNC_GETROOMUSERNUM = "/ClientAPI/getroomusernum";
    public final String WEBFUNC_GETROOMUSERS = "/ClientAPI/getroomusers";
    public final String WEBFUNC_ANALYSISLOG = "/LogData/androidlog";
    public final String WEBFUNC_NETWORK = "/LogData/networkequipment";
    public final String WEBFUNC_EQUIPMENT = "/LogData/equipment";
    public final String WEBFUNC_NETWORKQUIPMENTCOUNT = "/LogData/networkequipmentcount";

    //错误码
    public final int ERR_OK = 0;//"成功"
    /**
     * -1 is also what YSPlayBackInterface returns when it has no implementation, so code cannot
     * tell that case from an internal exception.
     */
    public final int ERR_INTERNAL_EXCEPTION = -1;//"内部库出现异常。"
    public final int ERR_NOT_INITIALIZED = 1;//"SDK 未初始化。"
    public final int ERR_INVALID_STATUS = 2;//"非法状态，不允许该请求。"
    public final int ERR_BAD_PARAMETERS = 3;//"非法参数。"
    public final int ERR_NO_THIS_USER = 4;//"无此 id 的用户。"
    /**
     * The codes are not contiguous: 11 sits between 4 and 6, and no constant here has the value 5.
     */
    public final int ERR_HTTP_REQUEST_FAILED = 11;//"http 请求错误"
    public final int ERR_USER_NOT_PUBLISHING = 6;//"远端用户没有在发布"
    public final int ERR_USER_NOT_PLAYING = 7;//"本地没有在播放音视频流"
    public final int RECONNECTATTEMPTFAILD = 1502;//"重连尝试失败。"

    public final int ERR_OPENCAMERA_FAILED = 21;//"打开摄像头失败。"
    public final int ERR_INVALID_VIDEO_EDV_ID = 22;//"指定了无效的视频设备的 ID。"
    public final int ERR_CAMERA_LOST = 23;//"摄像头丢失"
    public final int ERR_INVALID_MIC_DEV_ID = 26;//"指定了无效的麦克风设备的 ID。"
    public final int ERR_INVALID_SPEAKER_DEV_ID = 27;//"指定了无效的扬声器设备的 ID。"
    public final int ERR_PUBLISH_FAILED = 31;//"发布音视频流失败。"
    public final int ERR_PUBLISH_TIMEOUT = 32;//"发布音视频流超时。"
    public final int ERR_PUBLISH_ROOMMAXVIDEOLIMITED = 33;//"发布音视频流超过房间视频个数"
    public final int ERR_SUBSCRIBE_FAILED = 41;//"订阅音视频流失败。"
    public final int ERR_SUBSCRIBE_TIMEOUT = 42;//"订阅音视频流超时。"
    public final int ERR_SUBSCRIBE_STREAM_NOTFOUND = 43;//"订阅的音视频流不存在。"
    public final int ERR_SWITCH_SERVER_FAILED = 51;//"切换服务器失败。"

    public final int ERR_NETWORK_HASPROXY = 112;//"网络被服务器标记为HasProxy。"

    public final int ERR_API_LEVEL_NOT_ALLOW = 1506; //"该房间身份不允许调用该接口"

    public final int INFO_SDK_CHANGE_PUBLISH_STATE = 1503;//"SDK 发布状态变化。"
    public final int INFO_PUBLISH_SECUESS = 1504;//"发布媒体成功。"
    public final int INFO_SUBSCRIBE_SECUESS = 1505;//"订阅媒体成功。"
    public final int INFO_ENTER_ROOM_FINISH = 1506;//"进入房间完成。"

    /**
     * A frame-rate value named for 1080 video; the 1920x1080 size is row 5 of VIDEO_DEFINES.
     */
    public final int MAX_FPS_FOR_1080 = 22;//1080画质的最大帧率

    public final String lock = "lock";

    /**
     * Width and height pairs sorted from smallest to largest, so index 0 is 80x60 and index 5 is
     * 1920x1080; being static, the table can be read without getInstance.
     */
    public static final int[][] VIDEO_DEFINES = new int[][]{
            {80, 60},
            {176, 144},
            {320, 240},
            {640, 480},
            {1280, 720},
            {1920, 1080},
    };

    public String testSpeedData = "bstaanoeduyhjmwxgosojyxsfvvruztlwttlrlrextorsmerxiohvxfukqcbmxhqikspjtdlacmnqsvxyjbjygfvjlzqxswhnfiqadyiyjomytpwtaatdufbzhngtkamhmqhcudoaxeevhgrlfvvspqdjpiqfxdixewvqhjigavrahgxbpgpbrqkvetajgtblnspfubhyoyuneeeyespqoeamvrrnkgbcjqdjvqggvfyfhylfihmnumskccinkxfiokgsxqevyycddwmbrgjbsmsmugxffflnggcyjmuqxvtxmtxixurvtuglhiahiyreocdfjmtedqicblixamyrqjghlwfhtrridrnjlbxzzqwrzmgwiiqaowjwfdgcimghrfzseqjkybvipobpgcsjyijscbfdryczwqiezaomgrymlbztucsfikvadgozfelhvfmxlcpdqznvkdrlvykjwytyknklzklumtikfsjcbchbvgianvnvxjffqckgaaq";
    /**
     * Holds 26 name strings, from "connect" to "msgList"; the array is a non-final instance field,
     * so both the reference and its entries can be replaced at runtime.
     */
    public String[] methods = {"connect", "disconnect", "connect_error", "connect_timeout", "error", "sendMessage", "participantJoined",
            "participantLeft", "pubMsg", "delMsg", "setProperty", "participantEvicted", "signaling_message_mediaserver",
            "onAddStream", "onRemoveStream", "onUpdateAttributeStream", "playback_clearAll", "duration", "playbackEnd", "playback_updatetime",
            "reconnect_attempt", "forceReconnect", "publish_failed", "participantPublished", "subscribe_failed", "msgList"};

    public final String MEDIA_TYPE_VIDEO = "video";
    public final String MEDIA_TYPE_MEDIA = "media"; //媒体文件
    public final String MEDIA_TYPE_SCREEN = "screen";

    /**
     * The constructor is public, so instances other than the singleton can be created; each starts
     * with the same values.
     */
    public YSRoomConstant() {

    }

    /**
     * Double-checked creation; the lock taken is the YSRoomInterfaceImpl class object rather than
     * this class, so it is shared with any code that synchronizes on that class.
     */
    public static YSRoomConstant getInstance() {
        if (instance == null) {
            synchronized (YSRoomInterfaceImpl.class) {
                if (instance == null) {
                    instance = new YSRoomConstant();
                }
            }
        }
        return instance;
    }
    /**
     * Only clears the static reference; objects already handed out keep working, and the next
     * getInstance builds a new instance.
     */
    public void destroy() {
        if (instance != null) {
            instance = null;
        }
    }

}
