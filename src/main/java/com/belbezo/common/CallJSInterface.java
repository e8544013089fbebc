/*
 * Pushes native-side whiteboard state into the page running in an X5 WebView by building
 * JavaScript calls and loading them as javascript: URLs. One shared instance holds the fragment,
 * web view and activity given to setWBFragment. Every method returns silently until the fragment
 * and web view are set, and most also need the activity. Document commands read the default
 * document from WhiteBoradManager, serialize it through Packager into a ShowPageBean JSON string
 * under a "cmd" key, and pass it to JsSocket.receiveActionCommand with an action name. Room
 * channel messages go to JsSocket.pubMsg and delMsg, with arguments escaped by toJsString and
 * toJsValue.
 */
package com.belbezo.common;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;
import com.belbezo.Config;
import com.belbezo.bean.ShareDoc;
import com.belbezo.bean.ShowPageBean;
import com.belbezo.entity.PageType;
import com.belbezo.fragment.WBFragment;
import com.belbezo.fragment.WhiteRoomInfo;
import com.belbezo.manage.WhiteBoradManager;
import com.belbezo.tools.Packager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CallJSInterface {
    private WBFragment mWbFragment;
    private WebView mX5WebView;
    private Activity mActivity;

    private static CallJSInterface mInstance;

    /**
     * Call this before any other method has an effect. The activity is taken from the fragment
     * here, so passing a null fragment leaves the earlier activity in place, but later calls still
     * return early because the fragment is null.
     */
    public void setWBFragment(WBFragment mWbFragment, WebView mX5WebView) {
        this.mWbFragment = mWbFragment;
        this.mX5WebView = mX5WebView;
        if (mWbFragment != null) {
            mActivity = mWbFragment.getActivity();
        }
    }

    /**
     * Lazily creates the shared instance. After resetInstance, the next call builds a fresh object
     * whose fragment and web view stay unset until setWBFragment is called on it.
     */
    public static CallJSInterface getInstance() {
        if (mInstance == null) {
            synchronized (CallJSInterface.class) {
                if (mInstance == null) {
                    mInstance = new CallJSInterface();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only the static reference is cleared. An object a caller already holds keeps its fragment,
     * web view and activity and still works.
     */
    public void resetInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public void closeNewPptVideo() {
        if (mWbFragment == null || mX5WebView == null) {
            return;
        }

        if (mActivity != null) {
            // loadUrl is posted through the activity so it runs on the UI thread. With no
            // activity, nothing is sent.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mX5WebView.loadUrl("javascript:JsSocket.receiveActionCommand('closeDynamicPptWebPlay')");
                }
            });
        }
    }


    public void changeDocumentSize(final PageType type) {
        if (mWbFragment == null || mX5WebView == null || mActivity == null) {
            return;
        }

        // The page receives nested JSON as text: cmd holds the string form of {"type":...}, not an
        // object.
        final JSONObject js = new JSONObject();

        JSONObject pageTypeJson;
        try {
            pageTypeJson = new JSONObject();

            pageTypeJson.put("type", type);

            js.put("cmd", pageTypeJson.toString());

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mX5WebView.loadUrl("javascript:JsSocket.receiveActionCommand('docResize'," + js.toString() + ")");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updatePermission(final boolean permission) {
        if (mWbFragment == null || mX5WebView == null) {
            return;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A boolean concatenates as the bare literal true or false, so no quoting is
                    // needed.
                    mX5WebView.loadUrl("javascript:JsSocket.updatePermission(" + permission + ")");
                }
            });
        }
    }


    /**
     * 调用JS翻页使用
     *
     * @param isNext true: 下一页，false:上一页
     */
    public void interactiveJSPaging(final boolean isNext) {
        if (mWbFragment == null || mX5WebView == null) {
            return;
        }

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If there is no default document, result stays {} and the slideOrStep
                        // command is still sent with that empty object.
                        JSONObject result = new JSONObject();
                        ShareDoc shareDoc = WhiteBoradManager.getInstance().getDefaultFileDoc();
                        if (shareDoc != null) {
                            ShowPageBean showPageBean = Packager.getShowPageBean(shareDoc);
                            JSONObject jsonObject = new JSONObject(showPageBean.toString());
                            // localActionIncr tells the page to step one forward (1) or one back
                            // (-1) from the current page carried in the bean.
                            if (isNext) {
                                jsonObject.put("localActionIncr", 1);
                            } else {
                                jsonObject.put("localActionIncr", -1);
                            }
                            result.put("cmd", jsonObject.toString());
                        }
                        mX5WebView.loadUrl("javascript:JsSocket.receiveActionCommand('slideOrStep'," + result.toString() + ")");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 调用JS选择页码方法
     *
     * @param page 页码
     */
    public void interactiveJSSelectPage(int page) {
        if (mWbFragment == null || mX5WebView == null || mActivity == null) {
            return;
        }

        // loadUrl is called directly, without runOnUiThread, so the caller must already be on the
        // UI thread.
        try {
            JSONObject result = new JSONObject();
            ShareDoc shareDoc = WhiteBoradManager.getInstance().getDefaultFileDoc();
            if (shareDoc != null) {
                ShowPageBean showPageBean = Packager.getShowPageBean(shareDoc);
                // The requested page replaces currpage before serialization, so selecting page 3
                // sends a cmd whose currpage is 3.
                showPageBean.getFiledata().setCurrpage(page);
                JSONObject jsonObject = new JSONObject(showPageBean.toString());
                result.put("cmd", jsonObject.toString());
            }
            mX5WebView.loadUrl("javascript:JsSocket.receiveActionCommand('slideOrStep'," + result.toString() + ")");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文档预加载
     */
    public void interactiveJSPreLoadingFile() {
        if (mWbFragment == null || mX5WebView == null) {
            return;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject();
                        ShareDoc shareDoc = WhiteBoradManager.getInstance().getDefaultFileDoc();
                        if (shareDoc != null) {
                            ShowPageBean showPageBean = Packager.getShowPageBean(shareDoc);
                            // Here cmd is the bean's string as is, without the round trip through
                            // JSONObject that the paging methods make.
                            result.put("cmd", showPageBean.toString());
                        }
                        mX5WebView.loadUrl("javascript:JsSocket.receiveActionCommand('preLoadingFile'," + result.toString() + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 切换服务器端口或地址
     *
     */
    public void changeWBUrlAndPort() {
        // A null host means the room address is not known yet, so nothing is sent.
        if (mWbFragment == null || mX5WebView == null || mActivity == null || WhiteRoomInfo.getInstance().getHost() == null) {
            return;
        }
        final JSONObject js = new JSONObject();
        try {
            String protocolString = "http";
            if (WhiteRoomInfo.getInstance().getProtocol().contains("://")) {
                String[] protocolArr = WhiteRoomInfo.getInstance().getProtocol().split("://");
                if (protocolArr.length > 0) {
                    protocolString = protocolArr[0];
                }
            }
            int port = WhiteRoomInfo.getInstance().getPort();
            // In either test mode, port 80 and http override the room values for every address
            // below.
            if (Config.isWhiteBoardTest || Config.isWhiteVideoBoardTest) {
                port = 80;
                protocolString = "http";
            }

            String backupDocHost = WhiteRoomInfo.getInstance().getDocServerAddrBackup();
            // Surrounding brackets are stripped only when both are present, e.g. "[a.b]" becomes
            // "a.b". An empty or one-character value adds no backup_doc_host key at all.
            if (!TextUtils.isEmpty(backupDocHost) && backupDocHost.length() > 1) {
                if (backupDocHost.substring(0, 1).equals("[") && backupDocHost.substring(backupDocHost.length() - 1, backupDocHost.length()).equals("]")) {
                    js.put("backup_doc_host", backupDocHost.substring(1, backupDocHost.length() - 1));
                } else {
                    js.put("backup_doc_host", WhiteRoomInfo.getInstance().getDocServerAddrBackup());
                }
            }
            // The document, backup and web addresses all share one protocol and port. Only the
            // hosts differ.
            js.put("backup_doc_protocol", protocolString);
            js.put("backup_doc_port", port);
            js.put("doc_protocol", protocolString);
            js.put("doc_host", WhiteRoomInfo.getInstance().getDocServerAddr());
            js.put("doc_port", port);
            js.put("web_protocol", protocolString);
            js.put("web_host", WhiteRoomInfo.getInstance().getHost());
            js.put("web_port", port);
            js.put("backup_doc_host_list", new JSONArray(WhiteRoomInfo.getInstance().getDocServerAddrBackupList()));

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mX5WebView.loadUrl("javascript:JsSocket.updateWebAddressInfo(" + js.toString() + ")");

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns message data into a JavaScript argument. Objects, arrays, numbers and booleans are
     * inlined as literals, e.g. {"a":1} stays {"a":1}. A JSON string value, or text the tokenizer
     * rejects, is emitted as a quoted, escaped string. Null becomes the literal null.
     */
    private static String toJsValue(String data) {
        if (data == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(data).nextValue();
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            return value.toString();
        } catch (JSONException e) {
            return JSONObject.quote(data);
        }
    }

    /**
     * Quoting escapes quotes and backslashes, so an id cannot end the JavaScript string literal
     * early.
     */
    private static String toJsString(String text) {
        return text == null ? "null" : JSONObject.quote(text);
    }

    /**
     * 白板频道通知JS信息
     *
     * @param data 消息内容
     * @param id 消息名称
     */
    public void pubMsgOfJS(final String data, final String id) {
        if (mWbFragment == null || mX5WebView == null) {
            return;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The id goes first and the data second, the argument order JsSocket.pubMsg is
                    // called with.
                    mX5WebView.loadUrl("javascript:JsSocket.pubMsg(" + toJsString(id) + "," + toJsValue(data) + ")");
                }
            });
        }
    }

    /**
     * 白板频道删除通知，通知JS信息
     *
     * @param data 消息内容
     * @param id 消息名称
     */
    public void delMsgOfJS(final String data, final String id) {
        if (mWbFragment == null || mX5WebView == null) {
            return;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same escaping and argument order as pubMsgOfJS, but targets
                    // JsSocket.delMsg.
                    mX5WebView.loadUrl("javascript:JsSocket.delMsg(" + toJsString(id) + "," + toJsValue(data) + ")");
                }
            });
        }
    }
}
