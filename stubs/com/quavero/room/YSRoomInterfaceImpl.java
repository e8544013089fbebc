// Stand-in for the room SDK (not available here): the client half behind YSRoomInterface. It talks
// JSON lines over TCP to the stand-in room server (stubs/standin/StandInServer.java documents the
// protocol) at the host and port given to joinRoom (or setTestServer's), and hands every event to
// the observer on the main thread. Video has no real streams: play* draws a plain frame into the
// given SurfaceViewRenderer.
package com.quavero.room;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.quavero.room.entity.YS_VIDEO_STREAM_TYPE;
import com.quavero.room.entity.YS_VIDEO_TYPE;
import com.yswebrtc.RendererCommon;
import com.yswebrtc.SurfaceViewRenderer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class YSRoomInterfaceImpl {
    public static final String SDKVERSION = "standin-1.0";
    public static String autoSubAV = "autoSubAV";
    public static String AudioSource = "AudioSource";
    public static String max_reconnect_count = "max_reconnect_count";
    public static String useSecureSocket = "useSecureSocket";
    public static String encryptMediaData = "encryptMediaData";
    public static String ysHost = "ysHost";
    public static String ysPort = "ysPort";
    public static String hasWhiteboard = "hasWhiteboard";
    public static String isAutoDisconnect = "isAutoDisconnect";
    public static String isDisableAGC = "isDisableAGC";
    public static String ysRoomType = "ysRoomType";
    public static String ysVideocodec = "ysVideocodec";
    public static String ysAutoCloseCamera = "ysAutoCloseCamera";
    public static String ysAudioStereo = "ysAudioStereo";

    private static YSRoomInterfaceImpl instance;

    public String _test_ip;
    public int _test_port;
    public YSRoomInterfaceObserver _cbk;
    public YSMediaFrameObserver _mfo;
    public JSONObject _room_properties;
    public RoomUser _myself;
    public Map<String, RoomUser> _users = new ConcurrentHashMap<>();
    public int isAudioOnlyRoom = 2;
    public boolean isMuteAllStream;
    public String defaultServerName;
    public ArrayList<String> DocServerAddrBackupList = new ArrayList<>();
    public String _host;
    public int _port;
    public String ClassDocServerAddr;
    public String ClassDocServerAddrBackup;
    public AppRTCAudioManager _audioManager = new AppRTCAudioManager();
    public LogPoint yslogPoint = new LogPoint();

    /** Reports documents that failed to load. */
    public static class LogPoint {
        public void uploadLogOfFailDoc(String docId, String checksum, String fileId, String error) {
            android.util.Log.w("YSRoom", "document " + docId + " (" + fileId + ") failed: " + error);
        }
    }

    private static final YSRoomInterfaceObserver NONE = (YSRoomInterfaceObserver) Proxy.newProxyInstance(
            YSRoomInterfaceObserver.class.getClassLoader(), new Class[]{YSRoomInterfaceObserver.class},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
    private static final long TICK = 500;

    private final YSRoomConstant codes = YSRoomConstant.getInstance();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
        Thread t = new Thread(r, "ys-room");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, SurfaceViewRenderer> views = new HashMap<>();
    private final Map<String, Map<String, Object>> sharedMedia = new HashMap<>();
    private volatile Socket socket;
    private OutputStream out;
    private boolean sharing;
    private JSONArray record;
    private long recordStart, recordEnd, position;
    private int played;
    private boolean paused = true;

    public static synchronized YSRoomInterfaceImpl getInstance() {
        if (instance == null) {
            instance = new YSRoomInterfaceImpl();
        }
        return instance;
    }

    public static void init(Context context, String bundleId, HashMap<String, Object> params) {
    }

    private YSRoomInterfaceObserver cb() {
        return _cbk != null ? _cbk : NONE;
    }

    private static void post(int id, Object... args) {
        YSNotificationCenter.getInstance().postNotificationName(id, args);
    }

    private static JSONObject json(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1] instanceof Map ? new JSONObject((Map<?, ?>) pairs[i + 1]) : pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** Opens the channel to host:port (setTestServer's address wins), sends the first request and reads events. */
    private int connect(Map<String, Object> params, final JSONObject request) {
        disconnect();
        record = null;
        Object host = params == null ? null : params.get("host"), port = params == null ? null : params.get("port");
        _host = host == null ? "127.0.0.1" : host.toString();
        _port = port == null ? 443 : Integer.parseInt(port.toString());
        ClassDocServerAddr = ClassDocServerAddrBackup = _host;
        DocServerAddrBackupList = new ArrayList<>(Arrays.asList(_host));
        final String ip = _test_ip != null ? _test_ip : _host;
        final int serverPort = _test_port > 0 ? _test_port : _port;
        writer.execute(() -> {
            final Socket s;
            try {
                s = new Socket(ip, serverPort);
                out = s.getOutputStream();
                socket = s;
            } catch (Exception e) {
                main.post(() -> {
                    cb().onError(4007, String.valueOf(e));
                    post(1011);
                });
                return;
            }
            Thread reader = new Thread(() -> read(s), "ys-room-reader");
            reader.setDaemon(true);
            reader.start();
            send(request);
        });
        return 0;
    }

    private void read(final Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                final JSONObject ev = new JSONObject(line);
                main.post(() -> {
                    if (s == socket) onEvent(ev);
                });
            }
        } catch (Exception ignored) {
        }
        main.post(() -> {
            if (s == socket) {
                socket = null;
                cb().onConnectionLost();
                post(1024);
            }
        });
    }

    private void send(final JSONObject request) {
        writer.execute(() -> {
            try {
                if (socket != null) out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        });
    }

    private void disconnect() {
        final Socket s = socket;
        socket = null;
        if (s != null) writer.execute(() -> {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        });
    }

    /** Takes in one event from the server (or from a recording) on the main thread. */
    private void onEvent(JSONObject ev) {
        try {
            handle(ev);
        } catch (JSONException e) {
            android.util.Log.w("YSRoom", "bad event " + ev, e);
        }
    }

    private void handle(JSONObject ev) throws JSONException {
        YSRoomInterfaceObserver cb = cb();
        RoomUser u;
        switch (ev.getString("ev")) {
            case "error":
                disconnect();
                cb.onError(ev.getInt("code"), "");
                break;
            case "joined":
                joined(ev);
                break;
            case "record":
                startPlayback(ev);
                break;
            case "userJoined":
                u = user(ev.getJSONObject("user"));
                cb.onUserJoined(u, false);
                post(1006, u, Boolean.FALSE, new JSONObject());
                break;
            case "userLeft":
                u = _users.remove(ev.getString("id"));
                if (u == null) break;
                statuses(u, u.publishState, 0);
                cb.onUserLeft(u);
                post(1007, u, "leave");
                break;
            case "prop":
                u = _users.get(ev.getString("id"));
                if (u == null) break;
                int old = u.publishState;
                Map<String, Object> changed = RoomUser.toMap(ev.getJSONObject("props"));
                u.update(changed);
                cb.onUserPropertyChanged(u, changed, ev.optString("from"));
                post(1008, u, changed, ev.optString("from"), ev);
                statuses(u, old, u.publishState);
                break;
            case "pub":
            case "del":
                message(ev.getJSONObject("msg"), ev.getString("ev").equals("pub"), false);
                break;
            case "chat":
                u = _users.get(ev.getString("from"));
                cb.onMessageReceived(u, ev.getJSONObject("msg"), ev.getLong("ts"));
                break;
            case "kicked":
                disconnect();
                cb.onKickedout(ev.getInt("reason"));
                post(1012, json("reason", ev.getInt("reason")));
                cb.onRoomLeaved();
                post(1009);
                break;
            case "left":
                disconnect();
                cb.onRoomLeaved();
                post(1009);
                break;
            case "users":
                ArrayList<RoomUser> list = new ArrayList<>();
                JSONArray users = ev.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) list.add(user(users.getJSONObject(i)));
                cb.onGetRoomUsersBack(0, list);
                break;
            case "num":
                cb.onGetRoomUserNumBack(0, ev.getInt("num"));
                break;
            case "media":
                String from = ev.getString("from");
                Map<String, Object> attrs = RoomUser.toMap(ev.getJSONObject("attrs"));
                if (ev.getInt("state") == 1) sharedMedia.put(from, attrs);
                else sharedMedia.remove(from);
                cb.onShareMediaState(from, ev.getInt("state"), attrs);
                break;
            case "mediaAttr":
                cb.onUpdateAttributeStream(ev.getString("from"), ev.getLong("pos"), ev.getBoolean("pause"),
                        new HashMap<>(RoomUser.toMap(ev.getJSONObject("attrs"))));
                break;
            case "share":
                if (ev.getString("type").equals("screen")) cb.onShareScreenState(ev.getString("from"), ev.getInt("state"));
                else cb.onShareFileState(ev.getString("from"), ev.getInt("state"));
                break;
        }
    }

    private void joined(JSONObject ev) throws JSONException {
        YSRoomInterfaceObserver cb = cb();
        _users.clear();
        _room_properties = ev.getJSONObject("room");
        _myself = user(ev.getJSONObject("me"));
        JSONArray users = ev.getJSONArray("users"), msgs = ev.getJSONArray("msgs");
        for (int i = 0; i < users.length(); i++) user(users.getJSONObject(i));
        cb.onError(0, "");
        post(1017, DocServerAddrBackupList, ClassDocServerAddr, ClassDocServerAddrBackup, _host, _port);
        post(1002, json("result", 0, "roomrole", _myself.role, "nickname", _myself.nickName, "thirdid", _myself.peerId, "room", _room_properties));
        post(1003, ev.getJSONArray("files"));
        post(1022);
        cb.onRoomJoined();
        users.put(ev.getJSONObject("me"));
        post(1005, users, new ArrayList<>(_users.values()), _room_properties);
        for (RoomUser u : new ArrayList<>(_users.values())) {
            if (u == _myself) continue;
            cb.onUserJoined(u, true);
            post(1006, u, Boolean.TRUE, new JSONObject());
        }
        for (int i = 0; i < msgs.length(); i++) message(msgs.getJSONObject(i), true, true);
        cb.onInfo(codes.INFO_ENTER_ROOM_FINISH, "");
        for (RoomUser u : new ArrayList<>(_users.values())) statuses(u, 0, u.publishState);
        JSONObject media = ev.optJSONObject("media");
        if (media != null) {
            handle(media);
            handle(new JSONObject(media.toString()).put("ev", "mediaAttr"));
        }
        JSONArray shares = ev.getJSONArray("shares");
        for (int i = 0; i < shares.length(); i++) handle(shares.getJSONObject(i));
    }

    /** The one RoomUser object of a peer, brought up to date. */
    private RoomUser user(JSONObject json) throws JSONException {
        String id = json.getString("id");
        RoomUser u = _users.get(id);
        if (u == null) _users.put(id, u = new RoomUser(id));
        u.update(RoomUser.toMap(json.getJSONObject("props")));
        return u;
    }

    private static boolean audio(int state) {
        return state == 1 || state == 3;
    }

    private static boolean video(int state) {
        return state == 2 || state == 3;
    }

    private void statuses(RoomUser u, int old, int now) {
        if (audio(old) != audio(now)) cb().onUserAudioStatus(u.peerId, audio(now) ? 1 : 0);
        if (video(old) != video(now)) cb().onUserVideoStatus(u.peerId, video(now) ? 1 : 0);
        if (old == 0 && now != 0) post(1016, u, new JSONObject());
    }

    private void message(JSONObject m, boolean pub, boolean inList) {
        String id = m.optString("id"), name = m.optString("name"), to = m.optString("toID"), from = m.optString("fromID");
        String assoc = m.isNull("associatedMsgID") ? null : m.optString("associatedMsgID");
        Object data = m.isNull("data") ? null : m.opt("data");
        long ts = m.optLong("ts");
        if (pub) cb().onRemotePubMsg(id, name, ts, data, inList, to, from, assoc, m);
        else cb().onRemoteDelMsg(id, name, ts, data, inList, to, from, assoc, m);
        post(1004, pub, id, name, ts, data, inList, from, to, assoc, m);
    }

    public int setVideoProfile(int width, int height) { return 0; }

    public int setVideoProfile(VideoProfile profile) { return 0; }

    public void setAttributes(Map<String, Object> attrs) { }

    public void setLocalVideoMirrorMode(YSVideoMirrorMode mode) { }

    /** Joins with the role given here; roomProps carries host, port and password, userProps the first properties. */
    public int joinRoom(String roomId, int role, String nickname, Map<String, Object> roomProps, Map<String, Object> userProps) {
        Object password = roomProps == null ? null : roomProps.get("password");
        return join(roomId, role, nickname, password, roomProps, userProps);
    }

    /** Joins with params host, port, password and userrole (a number or its text; 2 when absent). */
    public int joinRoomEx(String roomId, String nickname, String reservedInfo, Map<String, Object> params) {
        Object role = params == null ? null : params.get("userrole");
        return join(roomId, role == null || role.toString().isEmpty() ? RoomUser.ROLE_TYPE_STUDENT : Integer.parseInt(role.toString()),
                nickname, params == null ? null : params.get("password"), params, null);
    }

    private int join(String roomId, int role, String nickname, Object password, Map<String, Object> params, Map<String, Object> userProps) {
        JSONObject props = json("hasvideo", true, "hasaudio", true, "candraw", false, "disablechat", false,
                "giftnumber", 0, "devicetype", "AndroidPhone");
        try {
            if (userProps != null) for (Map.Entry<String, Object> e : userProps.entrySet()) props.put(e.getKey(), JSONObject.wrap(e.getValue()));
        } catch (JSONException e) {
            return codes.ERR_BAD_PARAMETERS;
        }
        return connect(params, json("op", "join", "serial", roomId, "role", role, "nickname", nickname,
                "password", password == null ? "" : password.toString(), "props", props));
    }

    public void switchService(String service) { }

    /** Leaves through the server; a playback or a lost connection is left at once. */
    public int leaveRoom(boolean invalidData) {
        if (socket == null || record != null) {
            disconnect();
            main.post(() -> {
                cb().onRoomLeaved();
                post(1009);
            });
        } else {
            send(json("op", "leave"));
        }
        return 0;
    }

    public int leaveRoom() { return leaveRoom(false); }

    public RoomUser getUser(String peerId) { return peerId == null ? null : _users.get(peerId); }

    /** Draws the stream's plain frame (a colour and a label) into the given renderer, then reports the first frame. */
    private int render(String kind, final String peerId, Object view, final int type, int color, String label) {
        if (getUser(peerId) == null || !(view instanceof SurfaceViewRenderer)) return codes.ERR_NO_THIS_USER;
        SurfaceViewRenderer renderer = (SurfaceViewRenderer) view;
        views.put(kind + peerId, renderer);
        renderer.renderFrame(320, 240, color, label);
        main.post(() -> cb().onFirstVideoFrame(peerId, type, 320, 240));
        return 0;
    }

    private int unRender(String kind, final String peerId, final YS_VIDEO_TYPE type) {
        SurfaceViewRenderer renderer = views.remove(kind + peerId);
        if (renderer == null) return codes.ERR_USER_NOT_PLAYING;
        renderer.renderFrame(0, 0, 0, null);
        main.post(() -> cb().onDetachRendererFromResult(peerId, type));
        return 0;
    }

    public int playVideo(String peerId, Object view, RendererCommon.ScalingType type) {
        RoomUser u = getUser(peerId);
        return render("video", peerId, view, 0, u != null && u.role == RoomUser.ROLE_TYPE_TEACHER ? 0xFF1565C0 : 0xFF2E7D32,
                u == null ? null : u.nickName);
    }

    public int playVideo(String peerId, Object view, RendererCommon.ScalingType type, String streamId) { return playVideo(peerId, view, type); }

    public int unPlayVideo(String peerId) { return unRender("video", peerId, YS_VIDEO_TYPE.VIDEO); }

    public int unPlayVideo(String peerId, String streamId) { return unPlayVideo(peerId); }

    public int playMedia(String peerId, Object view, RendererCommon.ScalingType type) {
        Map<String, Object> attrs = sharedMedia.get(peerId);
        return attrs == null ? codes.ERR_USER_NOT_PUBLISHING : render("media", peerId, view, 103, 0xFF37474F, String.valueOf(attrs.get("filename")));
    }

    public int playScreen(String peerId, Object view, RendererCommon.ScalingType type) { return render("screen", peerId, view, 103, Color.DKGRAY, "screen"); }

    public int playFile(String peerId, Object view, RendererCommon.ScalingType type) { return render("file", peerId, view, 103, 0xFF6D4C41, "file"); }

    public int unPlayScreen(String peerId) { return unRender("screen", peerId, YS_VIDEO_TYPE.SCREEN); }

    public int unPlayFile(String peerId) { return unRender("file", peerId, YS_VIDEO_TYPE.FILE); }

    public int unPlayMedia(String peerId) { return unRender("media", peerId, YS_VIDEO_TYPE.MEDIA); }

    public int playAudio(String peerId) { return 0; }

    public int unPlayAudio(String peerId) { return 0; }

    /** Publishing is the publishstate property: bit 1 audio, bit 2 video. */
    private int publish(int set, int clear) {
        if (_myself == null) return codes.ERR_INVALID_STATUS;
        int state = _myself.publishState == RoomUser.PUBLISH_STATE_MUTE_ALL ? 0 : _myself.publishState;
        return changeUserProperty(_myself.peerId, "__all", "publishstate", (state | set) & ~clear);
    }

    public int publishVideo() { return publish(2, 0); }

    public int publishAudio() { return publish(1, 0); }

    public int unPublishVideo() { return publish(0, 2); }

    public int unPublishAudio() { return publish(0, 1); }

    public int changeUserPropertyByRole(int[] roles, String tellWhom, HashMap<String, Object> props) {
        JSONArray list = new JSONArray();
        for (int role : roles) list.put(role);
        send(json("op", "prop", "roles", list, "tell", tellWhom, "props", props));
        return 0;
    }

    public int batchChangeUserProperty(String[] ids, String tellWhom, HashMap<String, Object> props) {
        send(json("op", "prop", "ids", new JSONArray(Arrays.asList(ids)), "tell", tellWhom, "props", props));
        return 0;
    }

    public int changeUserProperty(String id, String tellWhom, String key, Object value) {
        HashMap<String, Object> props = new HashMap<>();
        props.put(key, value);
        return changeUserProperty(id, tellWhom, props);
    }

    public int changeUserProperty(String id, String tellWhom, HashMap<String, Object> props) {
        return batchChangeUserProperty(new String[]{id}, tellWhom, props);
    }

    public int disableLocalVideo(boolean disable) { return 0; }

    public int disableLocalAudio(boolean disable) { return 0; }

    public int sendMessage(String msg, String toId, Map<String, Object> props) {
        send(json("op", "chat", "msg", msg, "toID", toId, "props", props == null ? new HashMap<>() : props));
        return 0;
    }

    public int pubMsg(String name, String id, String toId, Object data, boolean save, String assocMsgId, String assocUserId) {
        return pubMsg(name, id, toId, data, save, assocMsgId, assocUserId, null);
    }

    /** A Map or JSONObject as data travels as its JSON text; the fields of ext join the message. */
    public int pubMsg(String name, String id, String toId, Object data, boolean save, String assocMsgId, String assocUserId, Map<String, Object> ext) {
        send(json("op", "pub", "name", name, "id", id, "toID", toId, "data", text(data), "save", save,
                "associatedMsgID", assocMsgId, "associatedUserID", assocUserId, "ext", ext == null ? new HashMap<>() : ext));
        return 0;
    }

    private static Object text(Object data) {
        return data == null || data instanceof String ? data : data instanceof Map ? new JSONObject((Map<?, ?>) data).toString() : data.toString();
    }

    public int pubMsg(String name, String id, String toId, Object data, boolean save, long commitTimeRef) {
        return pubMsg(name, id, toId, data, save, null, null, null);
    }

    public int pubMsg(String name, String id, String toId, Object data, boolean save, long commitTimeRef, long expireTime) {
        return pubMsg(name, id, toId, data, save, null, null, null);
    }

    public int delMsg(String name, String id, String toId, Object data) {
        send(json("op", "del", "name", name, "id", id, "toID", toId, "data", text(data)));
        return 0;
    }

    public int evictUser(String id) { return evictUser(id, 0); }

    public int evictUser(String id, int reason) {
        send(json("op", "evict", "id", id, "reason", reason));
        return 0;
    }
    public int selectCameraPosition(boolean front) { return 0; }

    public boolean isLocalVideoEnabled() { return true; }

    public int enableLocalVideo(boolean enable) { return 0; }

    public boolean isLocalAudioEnabled() { return true; }

    public int enableLocalAudio(boolean enable) { return 0; }

    public int setRemoteAudioVolume(double volume, String peerId, int streamType) { return 0; }

    public int useLoudSpeaker(boolean use) { return 0; }

    public void pauseLocalCamera() { }

    public void resumeLocalCamera() { }

    /** Shares a media file: the server tells the recipients its state and position. */
    public void startShareMedia(String url, boolean isVideo, String toId, Map<String, Object> attrs) {
        sharing = true;
        send(json("op", "media", "url", url, "video", isVideo, "toID", toId, "attrs", attrs == null ? new HashMap<>() : attrs));
    }

    public boolean stopShareMedia() {
        if (!sharing) return false;
        sharing = false;
        send(json("op", "mediaStop"));
        return true;
    }

    public void seekMedia(long pos) { send(json("op", "mediaCtl", "pos", pos)); }

    public void playMedia(boolean play) { send(json("op", "mediaCtl", "pause", !play)); }

    public void enableOtherAudio(boolean enable) { }

    public void startRecordStream(String recId, int encodeVideo, StreamRecordCallBack callBack) { }

    public void stopRecordStream(String recId, StreamRecordCallBack callBack) { }

    public int startServerRecord(int fileType, int layout, int recType, long recId, long beginTime) { return 0; }

    public int stopServerRecord() { return 0; }

    public void enableSendMyVoice(boolean enable) { }

    public void changeDefaultServer(String name) { }

    public void setInBackGround(boolean inBackground) { }

    public void getRoomUserNum(int[] roles, String tellWhom) {
        send(json("op", "num", "roles", roles(roles)));
    }

    /** Users with the roles, in joining order, from offset, at most limit, whose nickname holds nickWord. */
    public void getRoomUsers(int[] roles, int offset, int limit, String nickWord, HashMap<String, Object> params) {
        send(json("op", "users", "roles", roles(roles), "offset", offset, "limit", limit, "nick", nickWord));
    }

    private static JSONArray roles(int[] roles) {
        JSONArray list = new JSONArray();
        for (int role : roles) list.put(role);
        return list;
    }

    public void destroy() {
        disconnect();
        _cbk = null;
        main.removeCallbacksAndMessages(null);
        synchronized (YSRoomInterfaceImpl.class) {
            if (instance == this) instance = null;
        }
    }

    public int startPlayAudioFile(String path, boolean loop, Progress progress) { return 0; }

    public int startPlayAudioFile(AssetFileDescriptor descriptor, boolean loop, Progress progress) { return 0; }

    public int startPlayAudioFile(int rawId, boolean loop, Progress progress) { return 0; }

    public int stopPlayAudioFile(int soundId) { return 0; }

    public int pauseAudioFile(int soundId) { return 0; }

    public int resumeAudioFile(int soundId) { return 0; }

    public int setAudioFileVolume(int soundId, float volume) { return 0; }

    public void startNetworkTest() { }

    public void stopNetworkTest() { }

    public String[] getDeviceNames() { return new String[0]; }

    public void switchCameraByName(String name) { }

    public void startShareScreen(Intent data) { }

    public void stopShareScreen() { }

    public int setSmallStreamParameter(VideoProfile profile) { return 0; }

    public int startAudioRecording(String fileName) { return 0; }

    public int stopAudioRecording() { return 0; }

    public int pauseAudioRecording(boolean pause) { return 0; }

    public int enableDualStream(boolean enable) { return 0; }

    public int setRemoteDefaultVideoStreamType(YS_VIDEO_STREAM_TYPE type) { return 0; }

    public int setRemoteVideoStreamType(YS_VIDEO_STREAM_TYPE type, String peerId, String streamId) { return 0; }

    /** Plays back what the server recorded in room token (serverMap: host, port): events in their time order. */
    public int joinPlayBackRoom(String userId, int role, String token, Map<String, Object> serverMap, Map<String, Object> options) {
        _myself = new RoomUser(userId);
        _myself.role = role;
        return connect(serverMap, json("op", "playback", "serial", token));
    }

    private YSPlayBackInterfaceObserver pb() {
        return _cbk instanceof YSPlayBackInterfaceObserver ? (YSPlayBackInterfaceObserver) _cbk : null;
    }

    private void startPlayback(JSONObject ev) throws JSONException {
        _room_properties = ev.getJSONObject("room");
        record = ev.getJSONArray("events");
        recordStart = ev.getLong("start") * 1000;
        recordEnd = ev.getLong("end") * 1000;
        position = 0;
        played = 0;
        _users.clear();
        _users.put(_myself.peerId, _myself);
        cb().onError(0, "");
        cb().onRoomJoined();
        if (pb() != null) pb().onPlayBackDuration(recordStart, recordEnd);
        paused = false;
        main.postDelayed(this::tick, TICK);
    }

    private void tick() {
        if (record == null || socket == null) return;
        if (!paused) seekPlayback(position + TICK);
        main.postDelayed(this::tick, TICK);
    }

    /** Moves to millis from the start; going back clears the room and replays from the start. */
    public void seekPlayback(long millis) {
        if (record == null) return;
        if (millis < position) {
            played = 0;
            _users.clear();
            _users.put(_myself.peerId, _myself);
            if (pb() != null) pb().onPlayBackClearAll();
        }
        position = Math.min(millis, recordEnd - recordStart);
        while (played < record.length() && record.optJSONObject(played).optLong("ts") * 1000 <= recordStart + position) {
            onEvent(record.optJSONObject(played++));
        }
        if (pb() == null) return;
        pb().onPlayBackUpdateTime(recordStart + position);
        if (recordStart + position >= recordEnd && !paused) {
            paused = true;
            pb().onPlayBackEnd();
        }
    }

    public void pausePlayback() { paused = true; }

    public void resumePlayBack() { paused = false; }

    public void getPlayBackRoomJson(String recordUrl) { }
}
