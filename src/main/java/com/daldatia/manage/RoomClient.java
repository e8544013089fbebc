package com.daldatia.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.daldatia.common.BuildVars;
import com.daldatia.common.RoomVariable;
import com.daldatia.interfaces.JoinRoomCallBack;
import com.daldatia.interfaces.RoomNotify;
import com.daldatia.ui.LiveActivity;
import com.daldatia.ui.OneToManyActivity;
import com.daldatia.ui.OneToOneActivity;
import com.daldatia.ui.PermissionCheckActivity;
import com.daldatia.utils.PermissionUtil;
import com.quavero.room.YSRoomInterface;
import com.belbezo.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins rooms through the room SDK and hands the SDK's answers and room events to the login screen. A join first
 * opens the device check when the camera, the microphone or the speaker has not passed it yet; the check joins
 * again when the user goes on.
 */
public class RoomClient {
    private static RoomClient mInstance;
    private static boolean isSdkInit = false;

    private JoinRoomCallBack callBack;
    private RoomNotify notify;
    private Context appContext;
    private boolean joining = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized RoomClient getInstance() {
        if (mInstance == null) {
            mInstance = new RoomClient();
        }
        return mInstance;
    }

    public void resetInstance() {
        mInstance = null;
    }

    public void regiestInterface(JoinRoomCallBack callBack, RoomNotify notify) {
        this.callBack = callBack;
        this.notify = notify;
    }

    /**
     * @param params serial, nickname, host, port, and as given password, userrole (Integer or String) and path
     */
    public void joinRoom(Context context, Map<String, Object> params) {
        HashMap<String, Object> map = new HashMap<>(params);
        if (context instanceof Activity && !(context instanceof PermissionCheckActivity) && needDeviceCheck(context)) {
            Intent intent = new Intent(context, PermissionCheckActivity.class);
            intent.putExtra("params", map);
            ((Activity) context).startActivityForResult(intent, PermissionCheckActivity.YS_REQUSET_CODE);
            return;
        }
        int port = toInt(map.get("port"), 443);
        map.put("port", port);
        if (map.containsKey("userrole")) {
            map.put("userrole", toInt(map.get("userrole"), 2));
        }
        if (!map.containsKey("host")) {
            map.put("host", BuildVars.getWebServer());
        }
        RoomVariable.host = String.valueOf(map.get("host"));
        RoomVariable.port = port;
        // The room's web calls (roomstart, sendgift...) use the scheme of every other /ClientAPI call.
        RoomVariable.protocol = BuildVars.AUTO_UPDATE_HEADER;
        RoomVariable.path = map.containsKey("path") ? String.valueOf(map.get("path")) : "";

        if (!isSdkInit) {
            YSRoomInterface.init(context.getApplicationContext(), null, new HashMap<String, Object>());
            isSdkInit = true;
        }
        // The room screens unregister and destroy the SDK on leaving, so every join registers again.
        YSRoomInterface.getInstance().registerRoomObserver(RoomSession.getInstance());
        YSRoomInterface.getInstance().registerMediaFrameObserver(RoomSession.getInstance());
        com.belbezo.manage.WBSession.getInstance().addobservers(context.getApplicationContext());
        appContext = context.getApplicationContext();
        joining = true;
        YSRoomInterface.getInstance().joinRoomEx(String.valueOf(map.get("serial")), String.valueOf(map.get("nickname")), "", map);
    }

    private boolean needDeviceCheck(Context context) {
        return !PermissionUtil.checkCameraPermission(context) || !PermissionUtil.checkRecordAudioPermission(context)
                || !(boolean) SPUtils.get(context, "PermissionCheck", "isSpeakerChecked", false);
    }

    private static int toInt(Object value, int defaultValue) {
        try {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The SDK's answer to a join (RoomSession passes it on): 0 joined, -1 room gone, else an error code. */
    public void joinRoomcallBack(final int code) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Only the answer to a join opens the room screen; a later 0 comes from a reconnect.
                if (joining) {
                    joining = false;
                    Class<?> screen = code == 0 ? roomScreen() : null;
                    if (screen != null) {
                        appContext.startActivity(new Intent(appContext, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                if (callBack != null) {
                    callBack.callBack(code);
                }
            }
        });
    }

    /**
     * The screen of the joined room. Room type 4 is live; of the others, a room of at most two videos
     * ("maxvideo") is one-to-one. No other rule is in the code.
     */
    private Class<?> roomScreen() {
        if (RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getMaxVideo() <= 2) {
            return OneToOneActivity.class;
        }
        if (RoomInfo.getInstance().getRoomType() == 3 || RoomInfo.getInstance().getRoomType() == 6) {
            return OneToManyActivity.class;
        }
        if (RoomInfo.getInstance().getRoomType() == 4) {
            return LiveActivity.class;
        }
        return null;
    }

    public void kickout(final int reason) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (notify != null) {
                    notify.onKickOut(reason);
                }
            }
        });
    }

    public void onClassBegin(final int roomType) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (notify != null) {
                    notify.onClassBegin(roomType);
                }
            }
        });
    }

    public void onClassDismiss(final int roomType) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (notify != null) {
                    notify.onClassDismiss(roomType);
                }
            }
        });
    }

    /** SDK callbacks may come from its threads; the screen is touched on the main thread only. */
    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
