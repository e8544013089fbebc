package com.daldatia.dialog;

import android.app.Activity;
import android.content.Context;

import com.daldatia.R;
import com.quavero.room.YSRoomInterface;

/** Notices the room server sends to the class screen. */
public class DialogTool {

    /** Notice_PrepareRoomEnd: the room will close soon. */
    public static void showRoomEndTipsDialog(Context context, String id, Object data) {
        showNotice(context, R.string.ys_room_end_tips);
    }

    /** Notice_EvictAllRoomUser: the room has closed and everyone leaves it. */
    public static void showRoomEndDialog(Context context, String id, Object data) {
        showNotice(context, R.string.ys_room_end);
    }

    private static void showNotice(Context context, int message) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new YSDialogOfLogin(context).setMessage(context.getString(message)).show();
        }
    }

    /** Asks before leaving the room; the class screen closes when the room reports it has been left. */
    public static void signOutDialog(Context context) {
        YSNoticeDialog dialog = new YSNoticeDialog(context);
        dialog.setTitle(context.getString(R.string.ys_notice));
        dialog.setMessage(context.getString(R.string.ys_notice_signout));
        dialog.setListener(new YSDialog.OnYSDialogListener() {
            @Override
            public void onSureClick(String response) {
                YSRoomInterface.getInstance().leaveRoom();
            }
        });
        dialog.show();
    }
}
