// Stand-in for the room SDK (not available here): a user in the room. The SDK keeps one object per
// peer; its fields mirror the properties of the same names.
package com.quavero.room;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RoomUser {
    public static final int ROLE_TYPE_TEACHER = 0;
    public static final int ROLE_TYPE_ASSISTANT = 1;
    public static final int ROLE_TYPE_STUDENT = 2;
    public static final int PUBLISH_STATE_NONE = 0;
    public static final int PUBLISH_STATE_AUDIOONLY = 1;
    public static final int PUBLISH_STATE_BOTH = 3;
    public static final int PUBLISH_STATE_MUTE_ALL = 4;

    public String peerId;
    public String nickName;
    public int role = ROLE_TYPE_STUDENT;
    public int publishState;
    public boolean hasVideo;
    public boolean hasAudio;
    public boolean disablevideo;
    public boolean disableaudio;
    public boolean canDraw;
    public ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();

    public RoomUser(String peerId) {
        this.peerId = peerId;
    }

    public int getPublishState() {
        return publishState;
    }

    /** Takes in changed properties (JSON values as Java ones) and refreshes the mirrored fields. */
    public void update(Map<String, Object> changed) {
        for (Map.Entry<String, Object> e : changed.entrySet()) {
            if (e.getValue() == null) properties.remove(e.getKey());
            else properties.put(e.getKey(), e.getValue());
        }
        Object v;
        if ((v = properties.get("nickname")) != null) nickName = String.valueOf(v);
        if ((v = properties.get("role")) instanceof Number) role = ((Number) v).intValue();
        if ((v = properties.get("publishstate")) instanceof Number) publishState = ((Number) v).intValue();
        hasVideo = Boolean.TRUE.equals(properties.get("hasvideo"));
        hasAudio = Boolean.TRUE.equals(properties.get("hasaudio"));
        disablevideo = Boolean.TRUE.equals(properties.get("disablevideo"));
        disableaudio = Boolean.TRUE.equals(properties.get("disableaudio"));
        canDraw = Boolean.TRUE.equals(properties.get("candraw"));
    }

    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }
}
