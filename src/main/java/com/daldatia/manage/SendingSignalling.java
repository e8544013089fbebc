/*
 * Collects the room's interaction signals into one lazily created singleton, each method building
 * a small JSON payload and handing it to the YSRoomInterface singleton to publish or delete under
 * a fixed name and id. Several payloads read shared room state: RoomControler.isFullScreen(),
 * RoomSession.isClassBegin, the local user's role and peer id, and RoomInfo's serial and company
 * id. Some publishes pass the string "ClassBegin" as a trailing argument. startClass publishes
 * ClassBegin and then calls sendClassBeginToPhp, which posts to the room server's roomstart
 * endpoint; sendClassDissToPhp posts to roomover in the same way.
 */
package com.daldatia.manage;

import android.view.View;
import android.widget.RelativeLayout;

import com.daldatia.common.RoomVariable;
import com.daldatia.view.yswidget.YSVideoView;
import com.loopj.android.http.RequestParams;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.http.HttpHelp;
import com.belbezo.http.ResponseCallBack;
import com.belbezo.manage.RoomControler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> 集中发送房间互动信令
 */
public class SendingSignalling {

    /**
     * Set once on the first getInstance call and never cleared.
     */
    private static SendingSignalling mInstance;

    public static SendingSignalling getInstance() {
        // Each call takes the class lock, so two threads calling at once still get one shared
        // instance.
        synchronized (SendingSignalling.class) {
            if (mInstance == null) {
                mInstance = new SendingSignalling();
            }

            return mInstance;
        }
    }

    public void sendFullScreenMsg(final boolean _isDoingFullScreen) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fullScreenType", "courseware_file");
            // True only when the control flag is on, a full screen is being added and class has
            // begun; a removal always sends false.
            obj.put("needPictureInPictureSmall", RoomControler.isFullScreen() && _isDoingFullScreen && RoomSession.isClassBegin);
            if (_isDoingFullScreen) {
                // 添加全屏交互信令
                YSRoomInterface.getInstance().pubMsg("FullScreen", "FullScreen", Msg_ToID_Type.__all.name(), obj.toString(), true, "ClassBegin", null);
            } else {
                // 删除全屏交互信令
                YSRoomInterface.getInstance().delMsg("FullScreen", "FullScreen", Msg_ToID_Type.__all.name(), obj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p> 双击视频框的时候会有发出信令, 让视频复位
     */
    public void sendDoubleClickVideoRecovery(String peerId) {
        // A JSONException is only printed, and the message below is still published with whatever
        // fields were already set.
        JSONObject obj = new JSONObject();
        try {
            obj.put("doubleId", peerId);
            obj.put("isScreen", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 发送信令
        YSRoomInterface.getInstance().pubMsg("doubleClickVideo", "doubleClickVideo", Msg_ToID_Type.__all.name(), obj.toString(), true, null, null);
    }

    // 位置恢复信令，由学生端来发布
    public void sendStudentNoMove(String _peerid) {
        // Uses the same "VideoDrag_" plus peer id that sendStudentMove publishes under, so it
        // clears that user's drag entry.
        YSRoomInterface.getInstance().delMsg("VideoDrag", "VideoDrag_" + _peerid, Msg_ToID_Type.__all.name(), null);
    }

    // 发送学生端移动后最新的位置，让老师端和服务器保存
    public void sendStudentMove(YSVideoView _student_view, RelativeLayout _video_parent_r_layout, View _ysMediaController) {
        try {
            JSONObject jsonObject = new JSONObject();// data里的内容

            // 参数中提供的百分比
            double percentTop = 0;
            double percentLeft = 0;

            // 视频框在父布局中可移动的宽度和高度
            int movableWidth = _video_parent_r_layout.getWidth() - _student_view.getWidth();
            // The controller's height is taken out of the vertical span, because the top offset
            // below is also measured from the controller's bottom edge.
            int movableHeight = _video_parent_r_layout.getHeight() - _student_view.getHeight() - _ysMediaController.getHeight();

            // Worked example: parent 1000x800, view 200x150, controller 50 high gives spans of 800
            // and 600. A view at top 350 and left 400 gives percentTop 300/600 = 0.5 and
            // percentLeft 400/800 = 0.5. The division is done in double, so a zero span yields
            // Infinity or NaN rather than an exception.
            percentTop = (double) (_student_view.getTop() - _ysMediaController.getHeight()) / movableHeight;
            percentLeft = (double) _student_view.getLeft() / movableWidth;

            // 填充坐标
            jsonObject.put("percentTop", percentTop);
            jsonObject.put("percentLeft", percentLeft);
            jsonObject.put("isDrag", true);
            // The peer id is also passed as the last argument of the publish below.
            jsonObject.put("userId", _student_view.getPeerId());

            // 发送信令，让老师端或服务器将位置记录下来
            String id = "VideoDrag_" + _student_view.getPeerId();
            // A view above the controller's bottom edge counts as unmoved, so the stored drag
            // message is deleted rather than updated; one at that edge keeps its place.
            if (percentTop < 0) {
                // 当没有值的时候，删除信令
                YSRoomInterface.getInstance().delMsg("VideoDrag", id, Msg_ToID_Type.__all.name(), null);
            } else {
                // 当有值时，发送信令
                YSRoomInterface.getInstance().pubMsg("VideoDrag", id, Msg_ToID_Type.__allExceptSender.name(), jsonObject.toString(), true, null, _student_view.getPeerId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 学生端缩放或还原大小后，发送缩放信息，让服务器保存尺寸，包括还原原始大小
    public void sendScaleVideoItem(String id, float resolutionPercent) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The trailing argument below is this user's "VideoDrag_" id, in the slot where other
            // methods pass "ClassBegin".
            jsonObject.put("userId", id);
            jsonObject.put("scale", resolutionPercent);

            // 发送信令，让服务器或老师端记录
            String msgId = "VideoChangeSize_" + id;
            YSRoomInterface.getInstance().pubMsg("VideoChangeSize", msgId, Msg_ToID_Type.__allExceptSender.name(), jsonObject.toString(), true, "VideoDrag_" + id, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p> 发送分屏的人, 让服务器和教师端记录到房间信息里
     */
    private void sendSplitScreen(ArrayList<String> _list) {
        try {
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            // Copies the ids in list order. An empty list deletes the message instead of
            // publishing an empty array.
            for (int i = 0; i < _list.size(); i++) {
                array.put(_list.get(i));
            }
            obj.put("userIDArry", array);
            if (_list.size() > 0) {
                // 添加分屏交互信令
                YSRoomInterface.getInstance().pubMsg("VideoSplitScreen", "VideoSplitScreen", Msg_ToID_Type.__allExceptSender.name(), obj.toString(), true, "ClassBegin", null);
            } else {
                // 删除分屏交互信令
                YSRoomInterface.getInstance().delMsg("VideoSplitScreen", "VideoSplitScreen", Msg_ToID_Type.__allExceptSender.name(), obj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * <p> 发送全体禁言/聊天信令
     *
     * @param _state true 为全体禁言, false 为解除禁言
     */
    public void sendBanChatMessage(boolean _state) {
        // The role ids passed to changeUserPropertyByRole below; only users with these roles get
        // the disablechat change.
        int[] rolse = new int[]{2};
        HashMap<String, Object> hashMap = new HashMap<>();

        try {
            JSONObject json = new JSONObject();
            // This field is true in both the publish and the delete payloads; only the choice
            // between pubMsg and delMsg carries _state.
            json.put("isAllBanSpeak", true);

            if (_state) {
                YSRoomInterface.getInstance().pubMsg("EveryoneBanChat", "EveryoneBanChat", Msg_ToID_Type.__all.name(), json.toString(), true, null, null);
            } else {
                YSRoomInterface.getInstance().delMsg("EveryoneBanChat", "EveryoneBanChat", Msg_ToID_Type.__all.name(), json.toString());
            }

            // Any exception thrown above skips this property change, because the whole method
            // shares one catch.
            hashMap.put("disablechat", _state);

            // 设置该角色用户的禁言属性
            YSRoomInterface.getInstance().changeUserPropertyByRole(rolse, Msg_ToID_Type.__all.name(), hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void sendAnswerMessage() {
        // Returns early, sending nothing, unless the local user has the teacher role.
        if (YSRoomInterface.getInstance().getMySelf().role != RoomUser.ROLE_TYPE_TEACHER) return;
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "open");
            // The message id ends with the room serial, so each room has its own Question entry.
            YSRoomInterface.getInstance().pubMsg("Question", "Question_" + RoomInfo.getInstance().getSerial(), Msg_ToID_Type.__all.name(), obj.toString(), true, "ClassBegin", null);

            JSONObject answerObj = new JSONObject();
            // Places the answer panel at the middle of the area, half across and half down.
            answerObj.put("percentLeft", 0.5);
            answerObj.put("percentTop", 0.5);
            YSRoomInterface.getInstance().pubMsg("AnswerDrag", "AnswerDrag", Msg_ToID_Type.__all.name(), answerObj.toString(), false, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startClass() {
        YSRoomInterface.getInstance().stopShareMedia();
        try {
            // 5 * 60 = 300 is added to the room's endtime. optLong returns 0 when endtime is
            // absent, so the value is then 300.
            long delay = 5 * 60;
            JSONObject roomProperties = YSRoomInterface.getInstance().getRoomProperties();
            delay += roomProperties.optLong("endtime");

            // Published without the "ClassBegin" argument; the delay value is passed as the last
            // argument.
            YSRoomInterface.getInstance().pubMsg("ClassBegin", "ClassBegin", Msg_ToID_Type.__all.name(), new JSONObject().put("recordchat", true).toString(), true, delay);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 通知服务器开始上课
        sendClassBeginToPhp();
    }

    private void sendClassBeginToPhp() {
        // Only a teacher reports the start. startClass itself publishes ClassBegin without any
        // role check.
        if (YSRoomInterface.getInstance().getMySelf().role != RoomUser.ROLE_TYPE_TEACHER) return;
        // The address is built from RoomVariable's protocol, host and port, for example protocol +
        // host + ":" + port + "/ClientAPI/roomstart".
        String url = RoomVariable.protocol + RoomVariable.host + ":" +
                RoomVariable.port + "/ClientAPI/roomstart";
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.put("userid", YSRoomInterface.getInstance().getMySelf().peerId);
        params.put("roleid", YSRoomInterface.getInstance().getMySelf().role);

        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    // The result is read and thrown away, so a success has no effect here beyond
                    // printing a trace when "result" is missing or not an int.
                    response.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, and nothing is retried or reported.
            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {
            }
        });
    }

    public void sendClassDissToPhp() {
        // Unlike sendClassBeginToPhp, this method has no teacher check; any caller stops shared
        // media and sends the request.
        YSRoomInterface.getInstance().stopShareMedia();
        String url = RoomVariable.protocol + RoomVariable.host + ":" +
                RoomVariable.port + "/ClientAPI/roomover";
        RequestParams params = new RequestParams();
        // Sends act 3 along with the same serial, company, user and role fields that roomstart
        // receives.
        params.put("act", 3);
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.put("userid", YSRoomInterface.getInstance().getMySelf().peerId);
        params.put("roleid", YSRoomInterface.getInstance().getMySelf().role);

        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    // As in roomstart, the value is read only to detect a missing or non-integer
                    // result.
                    response.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // No handling on failure, so a lost roomover request goes unnoticed by this class.
            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {
            }
        });
    }
}
