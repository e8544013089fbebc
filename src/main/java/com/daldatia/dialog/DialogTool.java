package com.daldatia.dialog;

import android.app.Activity;
import android.content.Context;

import com.daldatia.R;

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
}
