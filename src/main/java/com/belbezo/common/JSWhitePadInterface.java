/*
 * Serves as the object the whiteboard page's JavaScript calls into. Each @JavascriptInterface
 * method receives a JSON string and forwards its fields to the room interface, the whiteboard
 * manager or the IWBCallback set through setWBCallBack. pubMsg and delMsg relay channel messages,
 * and a DocumentFilePage_ShowPage message also replaces the current document. sendActionCommand
 * maps page action names to handlers for view updates, preload completion and document failures;
 * failures are logged to the room, and failed opens are also posted to the file server by
 * documentLoadSuccessOrFailure. JSON that fails to parse is caught and printed, so that message is
 * dropped.
 */
package com.belbezo.common;

import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.loopj.android.http.RequestParams;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.ShareDoc;
import com.belbezo.fragment.WhiteRoomInfo;
import com.belbezo.http.HttpHelp;
import com.belbezo.http.ResponseCallBack;
import com.belbezo.interfaces.IWBCallback;
import com.belbezo.manage.WBSession;
import com.belbezo.manage.WhiteBoradManager;
import com.belbezo.tools.DocumentUtil;
import com.belbezo.tools.Packager;
import com.belbezo.utils.Tools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS提供给Android用于通知白板接口
 */
public class JSWhitePadInterface {
    /**
     * Stays null until setWBCallBack is called. onPageFinished and sendActionCommand do nothing
     * while it is null.
     */
    private IWBCallback callBack;

    private static JSWhitePadInterface mInstance;

    public static JSWhitePadInterface getInstance() {
        if (mInstance == null) {
            synchronized (JSWhitePadInterface.class) {
                if (mInstance == null) {
                    mInstance = new JSWhitePadInterface();
                }
            }
        }
        return mInstance;
    }

    /**
     * 重置实例
     */
    public void resetInstance() {
        // Clears only the static reference. The next getInstance call creates an object with no
        // callback.
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public void setWBCallBack(IWBCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * 用于通知WB信息<p>
     *
     * @param data 对应的JSON内容
     */
    @JavascriptInterface
    public void pubMsg(String data) {
        try {
            JSONObject object = new JSONObject(data);
            String msgName = object.optString("name");
            String id = object.optString("id");

            String toID = object.optString("toID");
            String msgDataString = object.optString("data");
            String associatedMsgID = object.optString("associatedMsgID");
            String associatedUserID = object.optString("associatedUserID");
            object.optBoolean("do_not_save", false);
            String expandParams = object.optString("expandParams");

            // Saving is decided by key presence alone: any do_not_save entry, even false, makes
            // save false.
            boolean save = !object.has("do_not_save");
            JSONObject msgDataJson = new JSONObject(msgDataString);
            // A show-page message replaces the manager's current document before the message is
            // forwarded to the room.
            if (id.equals("DocumentFilePage_ShowPage")) {
                ShareDoc shareDoc = Packager.pageDoc(msgDataJson);
                WhiteBoradManager.getInstance().setCurrentFileDoc(shareDoc);
                WhiteBoradManager.getInstance().getDocList();
                //切换文档时清空baseurl
                if (shareDoc.getBaseurl() != null || !"".equals(shareDoc.getBaseurl())) {
                    shareDoc.setBaseurl(null);
                }
            }
            YSRoomInterface.getInstance().pubMsg(msgName, id, toID, msgDataString, save, associatedMsgID, associatedUserID, Tools.toHashMap(expandParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于删除WB信息<p>
     *
     * @param data 对应的JSON内容
     */
    @JavascriptInterface
    public void delMsg(String data) {
        try {
            JSONObject object = new JSONObject(data);
            String msgName = object.optString("name");
            String id = object.optString("id");
            String toID = object.optString("toID");
            String msgDataString = object.optString("data");
            // Unlike pubMsg, data is forwarded as raw text without being parsed, so it need not be
            // a JSON object.
            YSRoomInterface.getInstance().delMsg(msgName, id, toID, msgDataString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知H5白板页面加载完成
     */
    @JavascriptInterface
    public void onPageFinished(String message) {
        // The page's message text is not used; only the completion signal reaches the callback.
        if (callBack != null) {
            callBack.onPageFinished();
        }
    }

    @JavascriptInterface
    public void unpublishNetworkMedia(String message) {
    }

    @JavascriptInterface
    public void publishNetworkMedia(String message) {
        Log.e("lys", "publishNetworkMedia: "+message );
        // Any shared media is stopped first, even if the JSON below then fails to parse and
        // nothing new is shared.
        YSRoomInterface.getInstance().stopShareMedia();
        try {
            JSONObject object = new JSONObject(message);
            String url = object.optString("url");
            // attributes is required: getJSONObject throws when it is missing, and the request is
            // dropped after the stop above.
            JSONObject attributes = object.getJSONObject("attributes");
            String source = object.optString("source");
            // fileid is a JSON number or its text. A fraction is truncated, e.g. 12.7 is sent as 12.
            long fileid = attributes.getLong("fileid");
            boolean isVideo = Tools.isTure(object.opt("video"));
            HashMap<String, Object> attr = new HashMap<>();
            attr.put("filename", "");
            attr.put("fileid", fileid);
            attr.put("source", source);

            // Once class has begun the media goes to "__all"; before that it is shared only with
            // this user's own peer id.
            if (WBSession.isClassBegin) {
                YSRoomInterface.getInstance().startShareMedia(url, isVideo, "__all", attr);
            } else {
                YSRoomInterface.getInstance().startShareMedia(url, isVideo, YSRoomInterface.getInstance().getMySelf().peerId, attr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void sendActionCommand(String responseStr) {
        if (callBack != null) {
            try {
                JSONObject responseJson = new JSONObject(responseStr);
                String action = responseJson.optString("action");
                String cmd = responseJson.optString("cmd");
                // An action not listed keeps -1 and falls to the default branch, where it is
                // ignored.
                int actionType = -1;
                switch (action) {
                    case "viewStateUpdate":
                        actionType = 0;
                        break;
                    case "preloadingFished":
                        actionType = 1;
                        break;
                    case "documentLoadSuccessOrFailure":
                        //文档打开成功或失败
                        actionType = 2;
                        break;
                    case "slideLoadTimeout":
                        //文档超时
                        actionType = 3;
                        break;
                }
                switch (actionType) {
                    case 0:
                        // View-state updates are relayed to the manager only while
                        // DocumentUtil.isDisplayJS() is true.
                        if (DocumentUtil.isDisplayJS()) {
                            WhiteBoradManager.getInstance().sendDocumentInfor(cmd);
                        }
                        break;
                    case 1:
                        //文档预加载完成
                        callBack.documentPreloadingEnd();
                        break;
                    case 2:
                    case 3:
                        // This inner catch takes any exception from the nested parsing, so a bad
                        // failure notice does not reach the outer handler.
                        try {
                            //文档加载失败时上报
                            JSONObject jsonObject = new JSONObject(cmd);
                            // Only a notice of "loadFail" is reported. fileid and currpage come
                            // from optInt, so a missing value is reported as "0" and a numeric
                            // string such as "12" as "12".
                            if (jsonObject.optString("notice").equals("loadFail")) {
                                String data = jsonObject.optString("data");
                                JSONObject dataJson = new JSONObject(data);
                                String cdn = dataJson.optString("cdn");
                                String fileid = dataJson.optInt("fileid") + "";
                                String currpage = dataJson.optInt("currpage") + "";
                                // A failed open is both posted to the file server and logged as
                                // FAIL_DOCOPEN. A timeout is only logged as FAIL_DOCSTUCK.
                                if (action.equals("documentLoadSuccessOrFailure")) {//打开失败
                                    documentLoadSuccessOrFailure(cmd);
                                    YSRoomInterface.getInstance().uploadLogOfFailDoc("FAIL_DOCOPEN", cdn, currpage, fileid);
                                } else if (action.equals("slideLoadTimeout")) {//加载卡顿
                                    YSRoomInterface.getInstance().uploadLogOfFailDoc("FAIL_DOCSTUCK", cdn, currpage, fileid);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void documentLoadSuccessOrFailure(String detail) {
        String addres = WhiteRoomInfo.getInstance().getProtocol() + WhiteBoradManager.getInstance().getFileServierUrl() + ":" + WhiteBoradManager.getInstance().getFileServierPort();
        String url = addres + "/ClientAPI/addcoursewareinfo";
        RequestParams params = new RequestParams();
        params.put("serial", WhiteBoradManager.getInstance().getSerial());
        params.put("userid", WhiteBoradManager.getInstance().getPeerId());
        // The timestamp is in whole seconds since the epoch.
        params.put("ts", System.currentTimeMillis() / 1000);
        // getBytes uses the platform default charset. Base64.DEFAULT inserts line breaks every 76
        // characters and ends with a newline.
        params.put("detail", Base64.encodeToString(detail.getBytes(), Base64.DEFAULT));//文档信息
        // The report is fire-and-forget: neither callback changes any state, and a failure is
        // silently ignored.
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                if (response != null) {
                    response.optInt("result");
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
            }
        });
    }
}
