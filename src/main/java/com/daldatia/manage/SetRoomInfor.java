package com.daldatia.manage;

import android.content.Context;
import android.text.TextUtils;

import com.belbezo.Config;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.tools.ResourcesUtils;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;

/**
 * What the class screens set up in the room once joined: the wording for the room's type, users' pen
 * colours, and teacher and student on stage when class begins.
 */
public class SetRoomInfor {

    private static SetRoomInfor mInstance = null;

    public static SetRoomInfor getInstance() {
        synchronized (SetRoomInfor.class) {
            if (mInstance == null) {
                mInstance = new SetRoomInfor();
            }
            return mInstance;
        }
    }

    public void resetInstance() {
        mInstance = null;
    }

    /**
     * Runs on each room join, before the screen's onRoomJoin: the screens' wording follows the joined
     * room's type (a meeting's or a class's), also when the join skipped the room-type check (a link).
     */
    public void setRoomInformation(Context context) {
        int roomType = RoomInfo.getInstance().getRoomType();
        if (roomType == 3 || roomType == 4) {
            ResourcesUtils.setResourcesType(0);
        } else if (roomType == 6) {
            ResourcesUtils.setResourcesType(1);
        }
    }

    /**
     * At class begin the teacher, and a student while a video place is free, publish camera and
     * microphone (publish state 3).
     */
    public void publishVideoAfterClass() {
        RoomUser myself = YSRoomInterface.getInstance().getMySelf();
        if (myself == null || myself.getPublishState() != RoomUser.PUBLISH_STATE_NONE) {
            return;
        }
        boolean hasPlace = RoomSession.videoList.size() < RoomInfo.getInstance().getMaxVideo();
        if (myself.role == RoomUser.ROLE_TYPE_TEACHER || (myself.role == RoomUser.ROLE_TYPE_STUDENT && hasPlace)) {
            YSRoomInterface.getInstance().changeUserProperty(myself.peerId, Msg_ToID_Type.__all.name(), "publishstate", 3);
        }
    }

    /**
     * A user who may draw and has no pen colour yet gets the first palette colour that no other user
     * in the room has, announced to everyone as its "primaryColor".
     */
    public void setUserPenColor(RoomUser user) {
        if (user == null || !TextUtils.isEmpty((String) user.properties.get("primaryColor"))) {
            return;
        }
        String color = Config.mColor[0];
        for (String candidate : Config.mColor) {
            boolean taken = false;
            for (RoomUser other : YSRoomInterface.getInstance().getUsers().values()) {
                if (candidate.equals(other.properties.get("primaryColor"))) {
                    taken = true;
                    break;
                }
            }
            if (!taken) {
                color = candidate;
                break;
            }
        }
        YSRoomInterface.getInstance().changeUserProperty(user.peerId, Msg_ToID_Type.__all.name(), "primaryColor", color);
    }
}
