/*
 * Works out each toggle's state and flips it. 2002 and 2004 read the room session's flags, while
 * the others read the peer's publish state or its candraw property. build() sets the label and the
 * selected look from isOn(). doAction() only sends a room message or changes a user property and
 * never calls setSelected, so the look changes only when build() runs again.
 */
package com.daldatia.view.yswidget;

import android.content.Context;
import android.widget.Toast;

import com.daldatia.R;
import com.daldatia.manage.RoomInfo;
import com.daldatia.manage.RoomSession;
import com.daldatia.utils.Tools;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A two-state entry, shown selected while on. For the peer: 2001 microphone, 2005 camera, 2006 on
 * stage, 2007 drawing. For the class: 2002 everyone muted, 2004 chat banned for everyone. Publish
 * states: 1 audio, 2 video, 3 both, 4 neither (still on stage), 0 off stage.
 */
public class YSWidgetSwitchIcon extends YSWidget {

    public YSWidgetSwitchIcon(Context context) {
        super(context);
    }

    @Override
    public void build() {
        switch (mType) {
            case 2001: setText(R.string.ys_widget_audio); break;
            case 2002: setText(R.string.ys_widget_mute_all); break;
            case 2004: setText(R.string.ys_widget_ban_chat); break;
            case 2005: setText(R.string.ys_widget_video); break;
            case 2006: setText(R.string.ys_widget_stage); break;
            case 2007: setText(R.string.ys_widget_draw); break;
        }
        setSelected(isOn());
    }

    private boolean isOn() {
        if (mType == 2002) return RoomSession.isAllNoAudio;
        // The flag says whether speaking is allowed, so the ban counts as on when it is false.
        if (mType == 2004) return !RoomSession._possibleSpeak;
        RoomUser user = YSRoomInterface.getInstance().getUser(mPeerId);
        // A peer missing from the room shows every per-peer toggle as off.
        if (user == null) return false;
        int state = user.getPublishState();
        switch (mType) {
            case 2001: return state == 1 || state == 3;
            case 2005: return state == 2 || state == 3;
            // Any of states 1 to 4 means on stage, whatever is published.
            case 2006: return state > 0;
            case 2007: return Tools.isTrue(user.properties.get("candraw"));
        }
        return false;
    }

    @Override
    protected void doAction() {
        // Every change is sent to the whole room.
        String all = Msg_ToID_Type.__all.name();
        if (mType == 2002) {
            try {
                // Every receiver keeps the inverse of liveAllNoAudio, so sending the current flag
                // flips it everywhere.
                YSRoomInterface.getInstance().pubMsg("LiveAllNoAudio", "LiveAllNoAudio", all,
                        new JSONObject().put("liveAllNoAudio", RoomSession.isAllNoAudio).toString(), true, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if (mType == 2004) {
            // When speaking is allowed, the ban is published; otherwise the saved ban message is
            // deleted, which lifts it.
            if (RoomSession._possibleSpeak) {
                YSRoomInterface.getInstance().pubMsg("LiveAllNoChatSpeaking", "LiveAllNoChatSpeaking", all, "", true, null, null);
            } else {
                YSRoomInterface.getInstance().delMsg("LiveAllNoChatSpeaking", "LiveAllNoChatSpeaking", all, "");
            }
            return;
        }
        RoomUser user = YSRoomInterface.getInstance().getUser(mPeerId);
        // A peer missing from the room leaves the press doing nothing.
        if (user == null) return;
        int state = user.getPublishState();
        if (mType == 2007) {
            // Sends the opposite of the current candraw value, so a peer who can draw loses it.
            YSRoomInterface.getInstance().changeUserProperty(mPeerId, all, "candraw", !isOn());
            return;
        }
        int next;
        if (mType == 2001) {
            // Indexed by the current state, which must be 0 to 4. Off stage (0) goes to audio only
            // (1), and audio only (1) goes to neither (4). Video only (2) gives both (3), both (3)
            // gives video (2), and neither (4) gives audio (1).
            next = new int[]{1, 4, 3, 2, 1}[state];
        } else if (mType == 2005) {
            // Same indexing for the camera. Off stage (0) goes to video (2), audio (1) goes to
            // both (3), and video (2) goes to neither (4). Both (3) gives audio (1), and neither
            // (4) gives video (2).
            next = new int[]{2, 3, 4, 1, 2}[state];
        } else if (state > 0) {
            next = 0;
        } else if (RoomSession.videoList.size() >= RoomInfo.getInstance().getMaxVideo()) {
            Toast.makeText(getContext(), R.string.ys_publish_tip, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // A peer brought on stage publishes both audio and video.
            next = 3;
        }
        YSRoomInterface.getInstance().changeUserProperty(mPeerId, all, "publishstate", next);
    }
}
