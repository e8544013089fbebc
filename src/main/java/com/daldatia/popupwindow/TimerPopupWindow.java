/*
 * Shows a sign-in countdown popup across the bottom of an Activity, through one process-wide
 * instance. initPopupWindow parses the roll-call parameters and picks a duration from stateType.
 * It can subtract the offset between server and client timestamps, then closes any popup already
 * shown before showing a new one and starting the countdown. Tapping the sign button posts the
 * roll-call id and the user's identity to the sign-in server and then closes the popup. The popup
 * also closes when the countdown finishes or when closePupWindow is called, and each close
 * releases the timer view.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.common.BuildVars;
import com.daldatia.manage.RoomInfo;
import com.daldatia.view.yswidget.YSTimerView;
import com.quavero.room.YSRoomInterface;
import com.belbezo.http.HttpHelp;
import com.belbezo.http.ResponseCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerPopupWindow {
    private Context mContext;
    private PopupWindow timerPopupWindow;
    private static TimerPopupWindow instance;
    /********************
     * 签到
     ********************/
    private YSTimerView mTimerSign;
    private TextView mTvSign;
    /**
     * Countdown length passed to starCountTimer; it is a field, so it keeps its value between
     * calls.
     */
    private int time = 300;

    public static synchronized TimerPopupWindow getInstance() {
        if (instance == null) {
            instance = new TimerPopupWindow();
        }
        return instance;
    }

    /**
     * Only clears the static reference. A popup that is still showing stays open and its timer is
     * not released unless closePupWindow is called first.
     */
    public void resetInstance() {
        instance = null;
    }

    public boolean isShowTimerPopup() {
        return timerPopupWindow != null && timerPopupWindow.isShowing();
    }

    /**
     * 初始化popu
     */
    public void initPopupWindow(Context context, int pixelsWidth, int pixelsHeight, long clientTs, String parameters, boolean isServerTs, JSONObject object) {
        mContext = context;
        try {
            JSONObject json = new JSONObject(parameters);
            // If callRollId is missing, the method returns before touching anything, so any popup
            // already open stays as it is.
            if (!json.has("callRollId")) {
                return;
            }
            final String callrollid = json.optString("callRollId");
            int stateType = json.optInt("stateType");
            // 0 gives 60, 1 gives 180, 2 gives 300, 3 gives 600 and 4 gives 1800. Any other
            // stateType has no case and keeps the previous call's time (300 on the first call).
            switch (stateType) {
                case 1:
                    time = 180;
                    break;
                case 2:
                    time = 300;
                    break;
                case 3:
                    time = 600;
                    break;
                case 4:
                    time = 1800;
                    break;
                case 0:
                    time = 60;
                    break;
            }
            // Example: stateType 2 gives 300, and with serverTs 1000 and clientTs 940 the time
            // becomes 240. object must be non-null in this branch, and both timestamps must use
            // time's unit.
            if (isServerTs) {
                long serverTs = object.optLong("currServerTs");
                time -= (int) (serverTs - clientTs);
            }
            // Only one sign-in popup may be open, so the old one is closed, and its countdown
            // released, before it is replaced.
            closePupWindow();
            ViewGroup popView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.ppw_timer_ys, null);
            mTimerSign = popView.findViewById(R.id.sign_timer);
            mTvSign = popView.findViewById(R.id.tv_sign);
            mTimerSign.setSignStyle();

            timerPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            timerPopupWindow.setContentView(popView); //設置要顯示的面板
            timerPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //設置PopupWindow彈出窗體的背景
            timerPopupWindow.setOutsideTouchable(false); //觸摸popupWindow外部，popupWindow是否會消失
            timerPopupWindow.setTouchable(true);
            timerPopupWindow.setWidth(pixelsWidth);
            timerPopupWindow.setHeight(pixelsHeight);
            // The context is cast to Activity; the popup is anchored to the bottom of the decor
            // view at the caller's pixel size.
            timerPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

            mTimerSign.starCountTimer(time);
            mTimerSign.setListener(new YSTimerView.OnYSTimerViewListener() {
                @Override
                public void onTimerFinish() {
                    closePupWindow();
                }
            });
            mTvSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent before the popup closes. Both callbacks are empty, so
                    // the server's reply changes nothing here.
                    requestSign(callrollid);
                    closePupWindow();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestSign(String callrollid) {
        try {

            JSONObject json = new JSONObject();
            json.put("serial", RoomInfo.getInstance().getSerial());
            json.put("userId", YSRoomInterface.getInstance().getMySelf().peerId);
            json.put("nickname", YSRoomInterface.getInstance().getMySelf().nickName);
            json.put("callrollid", callrollid);
            HttpHelp.getInstance().post(mContext, BuildVars.getSignInServer(), json, new ResponseCallBack() {
                @Override
                public void success(int Tag, JSONObject jsonstring) {

                }

                @Override
                public void failure(int Tag, Throwable error, JSONObject jsonstring) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭
     */
    public void closePupWindow() {
        // Both null checks make this a no-op before the first init. It can be called repeatedly,
        // since the references are kept after dismissing.
        if (timerPopupWindow != null) {
            timerPopupWindow.dismiss();
        }
        if (mTimerSign != null) {
            mTimerSign.release();
        }
    }
}
