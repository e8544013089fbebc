package com.daldatia.view.yswidget;

import android.content.Context;

import com.daldatia.R;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.SendingSignalling;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;

import java.util.HashMap;

/**
 * A one-shot entry. 1001 answer tool, 1002 photo from the camera, 1003 photo from the album and
 * 1007 restore all videos are done by the class screen; 1004 gives this student a trophy, 1005
 * gives every student one, and 1006 puts this dragged video back in its place.
 */
public class YSWidgetSingleIcon extends YSWidget {

    public YSWidgetSingleIcon(Context context) {
        super(context);
    }

    @Override
    public void build() {
        switch (mType) {
            case 1001: setText(R.string.ys_widget_answer); break;
            case 1002: setText(R.string.ys_widget_camera); break;
            case 1003: setText(R.string.ys_widget_album); break;
            case 1004: setText(R.string.ys_widget_gift); break;
            case 1005: setText(R.string.ys_widget_gift_all); break;
            case 1006: setText(R.string.ys_widget_restore); break;
            case 1007: setText(R.string.ys_widget_restore_all); break;
        }
    }

    @Override
    protected void doAction() {
        HashMap<String, RoomUser> receivers = new HashMap<>();
        if (mType == 1004) {
            RoomUser user = YSRoomInterface.getInstance().getUser(mPeerId);
            if (user != null) receivers.put(user.peerId, user);
        } else if (mType == 1005) {
            for (RoomUser user : YSRoomInterface.getInstance().getUsers().values()) {
                if (user.role == RoomUser.ROLE_TYPE_STUDENT) receivers.put(user.peerId, user);
            }
        } else if (mType == 1006) {
            SendingSignalling.getInstance().sendStudentNoMove(mPeerId);
        }
        if (!receivers.isEmpty()) RoomOperation.getInstance().sendGift(receivers);
    }
}
