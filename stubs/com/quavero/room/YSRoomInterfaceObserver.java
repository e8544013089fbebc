// Stand-in for the room SDK (not available here): the room observer, with every callback the app implements.
package com.quavero.room;

import com.quavero.media.entity.RtcStats;
import com.quavero.media.entity.YS_AUDIO_STATE;
import com.quavero.media.entity.YS_VIDEO_STATE;
import com.quavero.room.entity.YS_VIDEO_TYPE;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface YSRoomInterfaceObserver {
    void onRoomJoined();

    void onRoomLeaved();

    void onConnectionLost();

    void onError(int errorCode, String description);

    void onWarning(int warningCode);

    void onUserJoined(RoomUser user, boolean inList);

    void onUserLeft(RoomUser user);

    void onUserPropertyChanged(RoomUser user, Map<String, Object> changedProperties, String fromId);

    void onUserAudioStatus(String peerId, int status);

    void onUserVideoStatus(String peerId, int status);

    void onUserVideoStatus(String peerId, int status, String mediaId);

    void onKickedout(int reason);

    void onMessageReceived(RoomUser from, JSONObject message, long ts);

    void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String toId, String fromId, String associatedMsgID, JSONObject ext);

    void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String toId, String fromId, String associatedMsgID);

    void onRemoteDelMsg(String id, String name, long ts, Object data, boolean inList, String toId, String fromId, String associatedMsgID, JSONObject ext);

    void onRemoteDelMsg(String id, String name, long ts, Object data, boolean inList, String toId, String fromId, String associatedMsgID);

    void onUpdateAttributeStream(String peerId, long position, boolean pause, HashMap<String, Object> attrs);

    void onShareMediaState(String peerId, int state, Map<String, Object> attrs);

    void onShareScreenState(String peerId, int state);

    void onShareFileState(String peerId, int state);

    void onAudioVolume(String peerId, int volume);

    void onVideoStatsReport(String peerId, YSVideoStatsReport report);

    void onAudioStatsReport(String peerId, YSAudioStatsReport report);

    void onGetRoomUsersBack(int code, ArrayList<RoomUser> users);

    void onGetRoomUserNumBack(int code, int number);

    void onFirstVideoFrame(String peerId, int videoType, int width, int height);

    void onFirstVideoFrame(String peerId, int videoType, int width, int height, String mediaId);

    void onFirstAudioFrame(String peerId, int audioType);

    void onInfo(int code, String message);

    void onDetachRendererFromResult(String peerId, YS_VIDEO_TYPE type);

    void onCameraDisconnected();

    void onAudioRoomSwitch(String peerId, boolean audioOnly);

    void onAudioStateChange(String peerId, YS_AUDIO_STATE state);

    void onVideoStateChange(String peerId, String mediaId, YS_VIDEO_STATE state);

    void onVideoDeviceStateChanged(String peerId, int state);

    void onNetworkQuality(int quality, long delay);

    void onRtcStatsReport(RtcStats stats);
}
