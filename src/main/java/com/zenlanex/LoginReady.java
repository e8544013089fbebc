/*
 * Looks up a room's type on the web server before joining and turns the answer into either a
 * direct RoomClient join or a numeric code for the registered JoinRoomCallBack. It is a lazily
 * created singleton. regiestInterface must be called before getRoomType so the context used by
 * joinRoom is set. The serial and map from the last getRoomType call are kept for retries until
 * resetVariables clears them.
 */
package com.zenlanex;

import android.content.Context;

import com.daldatia.common.BuildVars;
import com.daldatia.interfaces.JoinRoomCallBack;
import com.daldatia.manage.RoomClient;
import com.daldatia.manage.RoomInfo;
import com.loopj.android.http.RequestParams;
import com.belbezo.http.HttpHelp;
import com.belbezo.http.ResponseCallBack;
import com.belbezo.tools.ResourcesUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReady {
    private static LoginReady instance;

    /**
     * Counts consecutive failed lookups. It is reset after the final failure and by
     * resetVariables.
     */
    private int getRoomTypeRetries;
    private Context mContext;
    private JoinRoomCallBack callBack;
    private String mSerial;
    private HashMap<String, Object> mParams;

    public synchronized static LoginReady getInstance() {
        if (instance == null) {
            instance = new LoginReady();
        }
        return instance;
    }

    /**
     * 重置实例
     */
    public void resetInstance() {
        // Drops only the shared reference. A caller still holding the old object keeps its
        // callback and state.
        LoginReady.instance = null;
    }

    public void regiestInterface(Context mContext, JoinRoomCallBack callBack) {
        this.callBack = callBack;
        this.mContext = mContext;
    }

    /**
     * 获取教室类型，不同教室类型有不同的处理方法
     *
     * @param serial 教室号
     */
    public void getRoomType(String serial, HashMap<String, Object> map) {
        this.mSerial = serial;
        this.mParams = map;
        // The lookup goes to port 80 on the configured web server, while the join map built by
        // LoginActivity names port 443.
        String url = BuildVars.AUTO_UPDATE_HEADER + BuildVars.getWebServer() + ":80" + "/ClientAPI/checkroomtype";
        RequestParams params = new RequestParams();
        params.put("serial", mSerial);
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    int res = response.getInt("result");
                    // On result 0, data is itself a JSON string and is parsed again. Types 3 and 4
                    // select resource set 0, and type 6 selects 1. Type 4 joins at once with
                    // userrole 2. Any other type reports 103 when needpwd is 1 and 104 otherwise.
                    if (res == 0) {
                        String dataString = response.optString("data");
                        JSONObject object = new JSONObject(dataString);
                        int roomType = object.optInt("roomtype");
                        int needpwd = object.optInt("needpwd");
                        RoomInfo.getInstance().setRoomType(object.optInt("roomtype"));
                        if (roomType == 3 || roomType == 4) {
                            ResourcesUtils.setResourcesType(0);
                        } else if (roomType == 6) {
                            ResourcesUtils.setResourcesType(1);
                        }
                        if (roomType == 4) {
                            mParams.put("userrole", 2);
                            RoomClient.getInstance().joinRoom(mContext, mParams);
                        } else {
                            if (callBack != null) {
                                callBack.callBack(needpwd == 1 ? 103 : 104);
                            }
                        }
                    } else if (res == 4007) {
                        if (callBack != null) {
                            callBack.callBack(102);
                        }
                    } else if (callBack != null) {
                        callBack.callBack(101);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.callBack(101);
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                // 请求失败时最多重试3次
                getRoomTypeRetries++;
                // The first and second failures retry with the stored serial and map. The third
                // failure resets the count to 0 and reports 101, so one lookup makes at most three
                // requests.
                if (getRoomTypeRetries < 3) {
                    getRoomType(mSerial, mParams);
                } else {
                    getRoomTypeRetries = 0;
                    if (callBack != null) {
                        callBack.callBack(101);
                    }
                }
            }
        });
    }

    /**
     * 重置相关变量
     */
    public void resetVariables() {
        // Called from LoginActivity.onStop, so a returning screen starts a lookup with a zero
        // retry count.
        getRoomTypeRetries = 0;
        mSerial = "";
        mParams = null;
    }
}
