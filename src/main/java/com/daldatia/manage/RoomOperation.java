/*
 * Room actions for the local user: polling the online count and user list for big rooms, sending
 * gifts through the HTTP API, and a touch handler that raises or lowers the hand property. Each
 * action goes through YSRoomInterface.getInstance() and reads shared state in RoomSession. Timers
 * live in static fields, so a running poll or send cooldown is shared by every caller, and the
 * poll timer is started at most once while numberTimer is non-null.
 */
package com.daldatia.manage;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daldatia.common.RoomVariable;
import com.loopj.android.http.RequestParams;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.http.HttpHelp;
import com.belbezo.http.ResponseCallBack;
import com.belbezo.utils.Tools;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomOperation {

    private static RoomOperation mInstance = null;

    /**
     * Creation and lookup both happen inside the class lock, so concurrent callers get the same
     * instance.
     */
    public static RoomOperation getInstance() {
        synchronized (RoomOperation.class) {
            if (mInstance == null) {
                mInstance = new RoomOperation();
            }
            return mInstance;
        }
    }

    /**
     * Only clears the reference. Static timers and fields keep their values.
     */
    public void resetInstance(){
        if(mInstance != null){
            mInstance = null;
        }
    }
    private boolean isSending = false;
    public static long classStartTime;

    public static long serviceTime;
    public static long localTime;


    /**
     * 大班课请求的人数
     */
    public static int start = 0;
    /**
     * start and max are the range arguments of every getRoomUsers call. Because the timer task
     * reads these statics on each tick, changing them alters the next poll.
     */
    public static int max = 19;
    public static Timer numberTimer;


    /**
     * 请求大班课在线用户和人数
     */
    public void getBigRoomUnmberAndUsers(final Context context) {
        // Does nothing unless the room is a big room, or when a poll timer already exists.
        if (!RoomSession._bigroom) return;
        if (numberTimer != null) return;

        numberTimer = new Timer();
        // Both roles, 1 and 2, are counted and listed, with the users sorted by the ts and role
        // keys set to asc.
        final int[] role = {1, 2};
        YSRoomInterface.getInstance().getRoomUserNum(role, null);
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("ts", "asc");
        hashMap.put("role", "asc");
        YSRoomInterface.getInstance().getRoomUsers(role, start, max, null, hashMap);
        // The first request is sent at once. The timer then repeats it 2 s later and every 1 s
        // after that, running each call on the UI thread, so context must be an Activity or the
        // cast fails.
        numberTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YSRoomInterface.getInstance().getRoomUserNum(role, null);
                        YSRoomInterface.getInstance().getRoomUsers(role, start, max, null, hashMap);
                    }
                });
            }
        }, 2 * 1000, 1 * 1000);

    }
    public static Timer tSendGift;

    /**
     * 发送礼物
     *
     * @param userMap 接收礼物的用户
     */
    public void sendGift(final HashMap<String, RoomUser> userMap) {
        // The lock and the isSending flag let only one send start until the cooldown ends. A
        // second call returns right away and sends nothing.
        synchronized ("sendgiftlock") {
            if (!isSending) {
                isSending = true;
            } else {
                return;
            }

            //两秒后才允许再次发送
            tSendGift = new Timer();
            // The first run (t=0) raises count to 1 and t=1 s raises it to 2. At t=2 s count==2
            // clears isSending and cancels the timer, so sends are about 2 s apart whether or not
            // the request succeeds.
            tSendGift.schedule(new TimerTask() {
                int count = 0;

                @Override
                public void run() {
                    if (count == 2) {
                        isSending = false;
                        tSendGift.cancel();
                    } else {
                        count++;
                    }
                }
            }, 0, 1000);

            String url = RoomVariable.protocol + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/sendgift";
            RequestParams requestParams = new RequestParams();
            requestParams.put("serial", RoomInfo.getInstance().getSerial());
            requestParams.put("sendid", YSRoomInterface.getInstance().getMySelf().peerId);
            requestParams.put("sendname", YSRoomInterface.getInstance().getMySelf().nickName);
            // Receivers are keyed by peerId, so one user is listed once however the map was
            // filled.
            HashMap<String, String> receiveMap = new HashMap<>();
            for (RoomUser u : userMap.values()) {
                receiveMap.put(u.peerId, u.nickName);
            }
            requestParams.put("receivearr", receiveMap);

            HttpHelp.getInstance().post(url, requestParams, new ResponseCallBack() {
                @Override
                public void success(int statusCode, JSONObject response) {
                    try {
                        int result = response.getInt("result");
                        // result 0 means success. Only then is each receiver's giftnumber raised,
                        // starting from 0 when absent. For example, a stored Integer 3 is widened
                        // to long and sent out as 4.
                        if (0 == result) {
                            //每个接收者的礼物数加一
                            for (RoomUser u : userMap.values()) {
                                long giftNumber = 0;
                                if (u.properties.containsKey("giftnumber")) {
                                    if (u.properties.get("giftnumber") instanceof Integer) {
                                        giftNumber = (long) (int) u.properties.get("giftnumber");
                                    } else {
                                        giftNumber = (long) u.properties.get("giftnumber");
                                    }
                                }
                                giftNumber++;
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("giftnumber", giftNumber);
                                // The new count goes to all users in the room as a property
                                // change.
                                YSRoomInterface.getInstance().changeUserProperty(u.peerId, Msg_ToID_Type.__all.name(), map);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void failure(int statusCode, Throwable throwable, JSONObject response) {

                }
            });
        }
    }

    /**
     * 举手操作
     */
    public void handAction(TextView tv) {
        // The listener returns true for every event, so it consumes all touches on the view.
        // Before class begins it does nothing else.
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!RoomSession.isClassBegin) {
                    return true;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        RoomUser u = YSRoomInterface.getInstance().getMySelf();
                        if (u == null) {
                            break;
                        }
                        // A user who is publishing raises the hand on press and lowers it on
                        // release, so the hand stays up only while the view is held.
                        if (u.getPublishState() != RoomUser.PUBLISH_STATE_NONE) {
                            YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, Msg_ToID_Type.__all.name(), "raisehand", true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (YSRoomInterface.getInstance().getMySelf() == null) {
                            break;
                        }
                        // A user who is not publishing toggles on release: a missing or false
                        // raisehand becomes true, and true becomes false.
                        if (YSRoomInterface.getInstance().getMySelf().getPublishState() == RoomUser.PUBLISH_STATE_NONE) {
                            if (YSRoomInterface.getInstance().getMySelf().properties.containsKey("raisehand")) {
                                if (Tools.isTure(YSRoomInterface.getInstance().getMySelf().properties.get("raisehand"))) {
                                    YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, Msg_ToID_Type.__all.name(), "raisehand", false);
                                } else {
                                    YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, Msg_ToID_Type.__all.name(), "raisehand", true);
                                }
                            } else {
                                YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, Msg_ToID_Type.__all.name(), "raisehand", true);
                            }
                        } else {
                            YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, Msg_ToID_Type.__all.name(), "raisehand", false);
                        }
                        break;
                }
                return true;
            }
        });
    }
}
