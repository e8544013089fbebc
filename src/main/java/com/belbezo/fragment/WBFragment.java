/*
 * Hosts the classroom whiteboard: a web view running a bundled script page, a native paint pad for
 * drawing, and a PDF view for documents that have a PDF path. Room callbacks arrive through
 * IWBCallback, are turned into JSON strings and are passed to the page through CallJSInterface,
 * while the page calls back through the JSWhitePadInterface bridge. The native side keeps the
 * current document in WhiteBoradManager and SharePadMgr and sizes both the paint pad and the PDF
 * view from one stored share width and height. Remote users' stroke ends get short-lived name
 * labels, removed by a one-second repeating timer.
 */
package com.belbezo.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belbezo.Config;
import com.belbezo.R;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.bean.ShareDoc;
import com.belbezo.bean.ShowPageBean;
import com.belbezo.common.CallJSInterface;
import com.belbezo.common.JSWhitePadInterface;
import com.belbezo.common.PaintPadView;
import com.belbezo.entity.ToolsFormType;
import com.belbezo.entity.ToolsPenType;
import com.belbezo.entity.ToolsType;
import com.belbezo.interfaces.EditTextInputControl;
import com.belbezo.interfaces.IWBCallback;
import com.belbezo.interfaces.PaintPadActionUp;
import com.belbezo.listener.FrameLayoutTouch;
import com.belbezo.listener.GestureViewBinder;
import com.belbezo.manage.NotificationCenter;
import com.belbezo.manage.RoomControler;
import com.belbezo.manage.SharePadMgr;
import com.belbezo.manage.WBSession;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.manage.WhiteBoradManager;
import com.belbezo.pdfview.PDFView;
import com.belbezo.pdfview.listener.OnErrorListener;
import com.belbezo.pdfview.listener.OnLoadCompleteListener;
import com.belbezo.pdfview.listener.OnRenderListener;
import com.belbezo.pdfview.source.DocumentSource;
import com.belbezo.tools.DocumentUtil;
import com.belbezo.tools.Packager;
import com.belbezo.utils.HttpDnsInterceptUtils;
import com.belbezo.utils.HttpdnsCacheUtil;
import com.belbezo.utils.Tools;
import com.belbezo.viewUi.PDFTranslation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the whiteboard's room callback, receives stroke-end points from the paint pad, and
 * places the floating text box for typed text at the paint pad's request.
 */
public class WBFragment extends BaseFragment_YS implements IWBCallback, PaintPadActionUp, EditTextInputControl {

    private FrameLayoutTouch re_fragment;
    private FrameLayout mTouchIntercept;
    private WebView x5WebView;
    private PaintPadView mPaintPadView;
    /**
     * Share area size in pixels, written only by transmitFaceShareSize and read by
     * setPaintFullScreen and resetPDFSize to size the paint pad and PDF view to match.
     */
    private int mFaceShareWidth, mFaceShareHeight;
    private PDFView mPDFView;
    private onReturnScale mReturnScale;
    /**
     * Static, so PDF configurators survive across instances of this fragment until onDestroy
     * clears the map; keyed by the file data string given to setPdfPath and looked up with
     * SharePadMgr's mapKey in loadPDF.
     */
    private static Map<String, PDFView.Configurator> pdfConfig = new HashMap<>();
    PdfiumCore pdfiumCore;

    /**
     * The single text box currently tracked for paint pad text input; null when none is shown.
     */
    public EditText paintPadLocationEditText;
    @SuppressLint("HandlerLeak")
    private Handler myhandler = new Handler();
    private Runnable mRunnable;
    /**
     * Name labels added by drawActionUp, each holding its remaining tick count as its view tag.
     */
    private ArrayList txtList = new ArrayList();

    //初始化fragemnt
    @SuppressLint("JavascriptInterface")
    @Override
    public void init(View view) {
        // Views come from rootView rather than the view parameter, so the base class must have
        // inflated the layout before calling init.
        re_fragment = rootView.findViewById(R.id.re_fragment);
        mTouchIntercept = rootView.findViewById(R.id.fl_touch_intercept);
        mPDFView = rootView.findViewById(R.id.pdfview);
        mPaintPadView = rootView.findViewById(R.id.paint_pad);
        // The paint pad reports stroke ends to drawActionUp and asks for text boxes through the
        // EditTextInputControl methods below.
        mPaintPadView.setmPaintPadActionUp(this);
        mPaintPadView.setmEditTextInputControl(this);
        x5WebView = rootView.findViewById(R.id.xwalkWebView);
        x5WebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        x5WebView.setHorizontalScrollBarEnabled(false);
        // The bridge object is registered with the web view before any page is loaded, so the page
        // can find it under the name JSWhitePadInterface from its first script run.
        JSWhitePadInterface.getInstance().setWBCallBack(this);
        CallJSInterface.getInstance().setWBFragment(this, x5WebView);
        x5WebView.addJavascriptInterface(JSWhitePadInterface.getInstance(), "JSWhitePadInterface");
        x5WebView.requestFocus();
        x5WebView.setBackgroundColor(0x00000100);
        x5WebView.getBackground().setAlpha(255);
        // Move gestures on the paint pad pan the PDF view, through responseOnTouchMove.
        mPaintPadView.SetPaintToMove(new PaintPadView.toMove() {
            @Override
            public void onTouchMove(float x, float y) {
                responseOnTouchMove(x, y);
            }
        });
        x5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels that load rather than proceeding.
                sslErrorHandler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                return super.shouldInterceptRequest(webView, s);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                // The HTTP DNS interceptor's response is returned as is whenever a request object
                // exists; the default handling only runs for a null request.
                WebResourceResponse intercept = HttpDnsInterceptUtils.intercept(getActivity(), webResourceRequest);
                if (webResourceRequest != null) {
                    return intercept;
                }
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }
        });
        // The test flag switches to a development server page with debug=true; otherwise the page
        // is loaded from the app's assets. Both pass the system language as a query value.
        if (Config.isWhiteBoardTest) {
            x5WebView.loadUrl("http://192.168.1.149:9251/index.html" + "?debug=true&languageType=" + Tools.getSystemLanguage());
        } else {
            x5WebView.loadUrl("file:///android_asset/react_mobile_new_publishdir/index.html#/mobileApp?languageType="
                    + Tools.getSystemLanguage());
        }
        // Pinch gestures on the container are bound here; the binder may be null, in which case
        // scale changes are never forwarded to mReturnScale.
        GestureViewBinder binder = GestureViewBinder.bind(getActivity(), re_fragment, mTouchIntercept);
        if (binder != null) {
            binder.setFullGroup(true);
            binder.setReturnScale(new GestureViewBinder.onReturnScale() {
                @Override
                public void onScale(float currentScale) {
                    // mReturnScale is set later by setTouchIntercept, so scale changes before that
                    // call are dropped.
                    if (mReturnScale != null) mReturnScale.onScale(currentScale);
                }
            });
        }
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.ys_fragment_whitepad_;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Before the session is released, cached IPs for two fixed hosts are cleared and the
        // shared pad state is reset, so a later session starts without stale addresses or document
        // state.
        ArrayList<String> httpsHost = new ArrayList<>(Arrays.asList("rddoccdnws.quavero", "rddoccdndemows.quavero"));
        HttpdnsCacheUtil.ClearCacheips(httpsHost);
        SharePadMgr.getInstance().resetSharePadMgr();
        NotificationCenter.getInstance().removeObserver(this);
        WBSession.getInstance().onRelease();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Gives keyboard and touch focus back to the page each time the fragment becomes
            // visible.
            x5WebView.requestFocus();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPageFinished() {
        WBSession.getInstance().onCheckedFileRoom();
    }

    @Override
    public void documentPreloadingEnd() {
        // The flag is set before WBSession.onPageFinished runs, so that call already sees
        // preloading as finished.
        WBSession.isdocumentFinish = true;
        WBSession.getInstance().onPageFinished();
    }

    @Override
    public void onFileList() {
        // Preloading is only triggered once the page has finished loading; earlier file list
        // updates are ignored here.
        if (WBSession.isPageFinish) CallJSInterface.getInstance().interactiveJSPreLoadingFile();
    }

    @Override
    public void onRoomLeaved() {
        SharePadMgr.getInstance().reset();
    }

    /**
     * Main房间连接成功,收到其它人列表
     *
     * @param userList             其它人列表
     * @param streamList           所有流信息列表
     * @param properties
     */
    @Override
    public void onRoomConnected(JSONArray userList, List streamList, JSONObject properties) {
        // The page's server address and port are updated on every connect, before any page is
        // shown.
        CallJSInterface.getInstance().changeWBUrlAndPort();
        // Before class begins and once the page is ready, the page is told to show the current
        // document, or the default document when none is current.
        if (!WBSession.isClassBegin) { // 未上课
            if (WBSession.isPageFinish && DocumentUtil.isDisplayJS()) {
                ShareDoc shareDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
                ShowPageBean showPageBean;
                if (shareDoc == null) {
                    showPageBean = Packager.getShowPageBean(WhiteBoradManager.getInstance().getDefaultFileDoc());
                } else {
                    showPageBean = Packager.getShowPageBean(shareDoc);
                }
                CallJSInterface.getInstance().pubMsgOfJS(showPageBean.toString(), "ShowPage");
            }
        }
    }

    /**
     * 监听用户改变
     *
     * @param user
     * @param properties
     * @param fromID
     * @param inDoc
     */
    @Override
    public void onUserChanged(RoomUser user, Map<String, Object> properties, String fromID, JSONObject inDoc) {
        // Only the candraw property is acted on. A value that is not a Boolean counts as false,
        // and the change only reaches the page when it concerns this client and this client's role
        // is 0.
        if (properties != null && properties.size() > 0 && user != null) {
            for (Map.Entry<String, Object> propertyItem : properties.entrySet()) {
                switch (propertyItem.getKey()) {
                    case "candraw":
                        boolean candraw = false;
                        Object propertyValue = propertyItem.getValue();
                        if (propertyValue instanceof Boolean) candraw = (boolean) propertyValue;
                        if (user.peerId.equals(YSRoomInterface.getInstance().getMySelf().peerId)) {
                            if (YSRoomInterface.getInstance().getMySelf().role == 0) {
                                CallJSInterface.getInstance().updatePermission(candraw);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * 远端消息信令 收到消息
     *
     * @param id
     * @param name         信息名称
     * @param ts           ts时间
     * @param data         data消息
     * @param inList
     * @param fromID       发送者
     * @param ts_UTC       服务器返回接收消息时间
     * @param elapsed_time
     * @param playload
     */
    @Override
    public void onRemoteMsg(String id, String name, long ts, Object data, boolean inList,
                            String fromID, String ts_UTC, String elapsed_time, JSONObject playload) {
        // Message data arrives as a String or a Map; both become a JSON string, and any other type
        // leaves strJson null.
        String strJson = null;
        if (data instanceof String) {
            strJson = (String) data;
        } else if (data instanceof Map) {
            strJson = new JSONObject((Map) data).toString();
        }
        switch (name) {
            case "ShowPage":
                acceptDocumentFilePage_ShowPage(strJson, name, fromID);
                break;
            case "DocumentChange":
                acceptDocumentChange(strJson);
                break;
            case "H5DocumentAction":
            case "NewPptTriggerActionClick":
                CallJSInterface.getInstance().pubMsgOfJS(strJson, name); // ppt 和pdf 操作
                break;
            case "ClassBegin": //开始上课
                acceptSignalingClassBegin(inList, strJson, name);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the class begin signal to the page. For a live signal (not replayed from the
     * message list) on a role 0 client with a current document, it also sends ShowPage to everyone
     * except the sender so others open the same page.
     */
    private void acceptSignalingClassBegin(boolean inList, String strJson, String name) {
        CallJSInterface.getInstance().pubMsgOfJS(strJson, name); // 上课
        if (!inList) {
            ShareDoc mShareDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
            if (mShareDoc != null && YSRoomInterface.getInstance().getMySelf().role == 0) {
                JSONObject pageSendData = Packager.pageSendData(mShareDoc);
                YSRoomInterface.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage",
                        Msg_ToID_Type.__allExceptSender.name(), pageSendData.toString(), true, null, null);
            }
        }
    }

    /**
     * 远端消息删除
     *
     * @param id
     * @param name
     * @param ts
     * @param data
     * @param inList
     * @param fromID
     * @param ts_UTC
     * @param elapsed_time
     * @param playload
     */
    @Override
    public void onRemoteDelMsg(String id, String name, long ts, Object data, boolean inList,
                               String fromID, String ts_UTC, String elapsed_time, JSONObject playload) {
        String strJson = null;
        if (data instanceof String) {
            strJson = (String) data;
        } else if (data instanceof Map) {
            strJson = new JSONObject((Map) data).toString();
        }
        switch (name) {
            case "ClassBegin":
                acceptDelClassBegin(name, strJson);
                break;
            default:
                break;
        }
    }

    private void acceptDelClassBegin(String name, String strJson) {
        // Unless the room is set to keep state after class, ending class restores the file list
        // and makes the default document current again before the page is told.
        if (!RoomControler.isNotLeaveAfterClass()) {
            WhiteBoradManager.getInstance().resumeFileList();
            WhiteBoradManager.getInstance().setCurrentFileDoc(WhiteBoradManager.getInstance().getDefaultFileDoc());
        }
        CallJSInterface.getInstance().delMsgOfJS(strJson, name); // 上课  下课
    }


    /**
     * Builds a ShareDoc from the change message and passes it with its delete flag to
     * WhiteBoradManager; a null message is ignored and a JSON error is only logged.
     */
    private void acceptDocumentChange(String strJson) {
        if (strJson == null) {
            return;
        }
        ShareDoc shareDoc = new ShareDoc();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            boolean isDel = Tools.isTure(jsonObject.get("isDel"));
            shareDoc = Packager.pageDoc(jsonObject);
            // Outside class, a change to the file currently shared as media stops that media share
            // first.
            if (!WBSession.isClassBegin && shareDoc.getFileid() == WhiteBoradConfig.getsInstance().
                    getCurrentMediaDoc().getFileid()) {
                YSRoomInterface.getInstance().stopShareMedia();
            }
            WhiteBoradManager.getInstance().onRoomFileChange(shareDoc, isDel, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the announced document current and forwards the message to the page, unless the
     * document is media.
     */
    private void acceptDocumentFilePage_ShowPage(String strJson, String name, String fromID) {
        ShareDoc shareDoc = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strJson);
            RoomUser selfRoomUser = YSRoomInterface.getInstance().getMySelf();
            // Messages sent by this client are marked with initiative=true before being parsed, so
            // the page and the document object can tell a local action from a remote one.
            if (selfRoomUser != null && selfRoomUser.peerId.equals(fromID)) {
                //自己发的信令
                jsonObject.put("initiative", true);
            }
            shareDoc = Packager.pageDoc(jsonObject);

            WhiteBoradManager.getInstance().setCurrentFileDoc(shareDoc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing failed, shareDoc is still null and nothing is forwarded.
        if (shareDoc == null) return;
        if (!shareDoc.isMedia()) {
            CallJSInterface.getInstance().pubMsgOfJS(jsonObject.toString(), name); // ShowPage
        }
    }


    @Override
    public void onDestroy() {
        if (x5WebView != null) {
            x5WebView.destroy();
        }
        if (mPDFView != null) {
            mPDFView.recycle();
            mPDFView = null;
        }
        if (re_fragment != null) {
            re_fragment.setTouchIntercept(false);
        }
        // Clears the static configurator cache, so no PDF configurator outlives this fragment.
        pdfConfig.clear();
        // Stops the label countdown and drops the handler, ending the repeating label timer.
        if (myhandler != null) {
            myhandler.removeCallbacks(mRunnable);
            mRunnable = null;
            myhandler = null;
        }
        super.onDestroy();
    }


    /**
     * Runs on the UI thread and only switches between VISIBLE and INVISIBLE; a GONE web view stays
     * GONE.
     */
    public void setX5WebViewState(final boolean isVISIBLE) {
        if (getActivity() == null || x5WebView == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVISIBLE) {
                    if (x5WebView.getVisibility() == View.INVISIBLE) {
                        x5WebView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (x5WebView.getVisibility() == View.VISIBLE) {
                        x5WebView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Same toggle as setX5WebViewState but for the PDF view, and run on the calling thread, so it
     * must be called from the UI thread.
     */
    public void setPdfVISIBLE(boolean isVISIBLE) {
        if (getActivity() == null) return;
        if (mPDFView != null) {
            if (isVISIBLE) {
                if (mPDFView.getVisibility() == View.INVISIBLE) {
                    mPDFView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mPDFView.getVisibility() == View.VISIBLE) {
                    mPDFView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Replays a touch event on the web view from the UI thread, letting gestures caught elsewhere
     * scroll the page.
     */
    public void scrollXWalkView(final MotionEvent event) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (x5WebView != null) {
                    x5WebView.onTouchEvent(event);
                }
            }
        });
    }

    //同步输入文本
    @Override
    public void showTextInput(float x, float y, int textSize, int color) {
        // Each call creates a new text box and replaces the tracked reference.
        paintPadLocationEditText = new EditText(getContext());
        paintPadLocationEditText.setTextColor(color);
        paintPadLocationEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        paintPadLocationEditText.setPadding(0, 0, 0, 0);
        paintPadLocationEditText.setBackground(getResources().getDrawable(R.drawable.ys_paintpad_ed_bg));
        // The box may grow only to the container's right edge; for a 1000 px wide container and x
        // = 700 the maximum width is 300 px, with a 30 px minimum.
        int maxWidth = (int) (re_fragment.getMeasuredWidth() - x);
        paintPadLocationEditText.setMaxWidth(maxWidth);
        paintPadLocationEditText.setMinWidth(30);
        paintPadLocationEditText.setCursorVisible(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // x is relative to the paint pad, so the pad's left offset is added to place the box in
        // container coordinates.
        layoutParams.leftMargin = (int) (x + mPaintPadView.getLeft());
        layoutParams.topMargin = (int) y;
        paintPadLocationEditText.setLayoutParams(layoutParams);
        re_fragment.addView(paintPadLocationEditText);
    }

    @Override
    public void changeTextInput(String text) {
        if (null != paintPadLocationEditText) {
            paintPadLocationEditText.setText(text);
        }
    }

    @Override
    public void removeEditText() {
        if (paintPadLocationEditText != null) {
            re_fragment.removeView(paintPadLocationEditText);
            paintPadLocationEditText = null;
        }
    }

    /**
     * Shows the drawer's nickname near the end of a remote user's stroke; it does nothing when the
     * room setting is off, the peer id is empty, or the stroke is this client's own.
     */
    @Override
    public void drawActionUp(PointF pointF, String peerId) {
        if (!RoomControler.isShowWriteUpTheName() || TextUtils.isEmpty(peerId) ||
                peerId.equals(YSRoomInterface.getInstance().getMySelf().peerId)) {
            return;
        }
        RoomUser user = YSRoomInterface.getInstance().getUser(peerId);
        if (user != null) {
            TextView tv = new TextView(getContext());
            tv.setTextColor(Color.BLACK);
            tv.setText(user.nickName);
            tv.setTextSize(10f);

            // The paint pad is taken to be centered in the root view, so half the size difference
            // is its offset. For a 1080 px wide root and a 960 px pad, l = 60, and a point at x =
            // 100 gives a left margin of 160.
            int l = (rootView.getMeasuredWidth() - mPaintPadView.getMeasuredWidth()) / 2;
            int t = (rootView.getMeasuredHeight() - mPaintPadView.getMeasuredHeight()) / 2;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) (l + pointF.x), (int) (t + pointF.y), 0, 0);
            tv.setLayoutParams(layoutParams);
            // The tag is the label's remaining tick count; MyRunnable lowers it once per second
            // and removes the label at zero.
            tv.setTag(3);
            txtList.add(tv);
            re_fragment.addView(tv);
            // The timer is started once and then re-posts itself, so later labels join the running
            // one-second cadence and may see their first tick in under a second.
            if (mRunnable == null) {
                mRunnable = new MyRunnable();
                myhandler.postDelayed(mRunnable, 1000);
            }

        }

    }

    // 调整划线位置
    public void setPaintFullScreen(boolean mLargeOrSmallView) {
        // In full screen mode the share size is fitted to the screen with its aspect ratio kept.
        // On a 1920x1080 screen (ratio 1.78) with a 1200x600 share (ratio 2.0), the width is the
        // limit: height becomes 600 * 1920 / 1200 = 960 and width 1920.
        if (mLargeOrSmallView) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int padW = dm.widthPixels, padH = dm.heightPixels;
            int faceShareW = mFaceShareWidth, faceShareH = mFaceShareHeight;
            // A zero share height or screen height skips the fit, and the full screen size is used
            // as is.
            if (faceShareH != 0 && padH != 0) {
                float ppadRatio = (float) padW / padH;
                float faceShareRatio = (float) faceShareW / faceShareH;
                if (faceShareRatio > ppadRatio) {// scale==0  pad还有空余空间
                    faceShareH = faceShareH * padW / faceShareW;
                    faceShareW = padW;
                } else {
                    faceShareW = faceShareW * padH / faceShareH;
                    faceShareH = padH;
                }
                padW = faceShareW;
                padH = faceShareH;
            }
            // The fitted size becomes the new share size, which also resizes the paint pad's
            // drawing area.
            transmitFaceShareSize(padW, padH);
        }
        // The PDF view is resized only while it is visible and the current document has a PDF
        // path; the paint pad is rescaled either way.
        if (mPDFView != null && mPDFView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(SharePadMgr.getInstance().mCurrentShareDoc.getFiledata().getCospdfpath()))
            resetPDFSize();
        mPaintPadView.LargeOrSmallView();
    }

    //同步文件路径载入文件
    public void setPdfPath(File file, String filedata) {
        // Reuses the cached configurator for this file data or creates one and caches it, then
        // opens the document only to read page 0's size, and closes it again.
        if (mPDFView != null) {
            final PDFView.Configurator configurator;
            if (pdfConfig.size() > 0 && pdfConfig.containsKey(filedata)) {
                configurator = pdfConfig.get(filedata);
            } else {
                configurator = mPDFView.fromFile(file);
                pdfConfig.put(filedata, configurator);
            }
            DocumentSource documentSource = configurator.getDocumentSource();
            if (pdfiumCore == null) pdfiumCore = new PdfiumCore(getActivity());
            try {
                PdfDocument pdfDocument = documentSource.createDocument(getActivity(), pdfiumCore, "");
                pdfiumCore.getPageCount(pdfDocument);
                Size size = pdfiumCore.getPageSize(pdfDocument, 0);
                pdfiumCore.closeDocument(pdfDocument);
                int width = size.getWidth();
                int height = size.getHeight();
                // The first page's width-to-height ratio is sent to SharePadMgr; a 595x842 page
                // gives about 0.707.
                double ratio = width * 1.0 / height;
                SharePadMgr.getInstance().sendReceiveActionCommand(2, ratio);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    //加载PDF文件
    public void loadPDF() {
        // Loads only when the current document has a PDF path and a configurator is cached under
        // SharePadMgr's mapKey, so setPdfPath must have run with the same key first.
        if (SharePadMgr.getInstance().mCurrentShareDoc != null
                && !TextUtils.isEmpty(SharePadMgr.getInstance().mCurrentShareDoc.getFiledata().getCospdfpath())) {
            if (SharePadMgr.getInstance().mapKey != null && pdfConfig.containsKey(SharePadMgr.getInstance().mapKey)) {
                final PDFView.Configurator configurator = pdfConfig.get(SharePadMgr.getInstance().mapKey);
                // The view is resized to the share size and the translation scale is reset to 1.0
                // before loading, so the new document starts unzoomed.
                resetPDFSize();
                PDFTranslation.getInstance().Setscale(1.0f);
                // Loading is posted to the view's queue so it runs after the size change is
                // applied.
                mPDFView.post(new Runnable() {
                    @Override
                    public void run() {
                        configurator.enableSwipe(false)//是否允许渲染缩略页滑动
                                .swipeHorizontal(true) //pdf文档翻页是否是水平滑动
                                .enableDoubletap(false)
                                .defaultPage(0)
                                .onLoad(new OnLoadCompleteListener() { //pdf文档初始化完成的回调
                                    @Override
                                    public void loadComplete(int nbPages) {
                                        // When the document is ready, the shared pad's drawing is
                                        // reset.
                                        SharePadMgr.getInstance().restDraw();
                                    }
                                }).onRender(new OnRenderListener() {
                            @Override
                            public void onInitiallyRendered(int nbPages) {
                                // Pages are set to fit the view only after the first render.
                                configurator.fitEachPage(true);
                            }
                        })
                                .onError(new OnErrorListener() {
                                    @Override
                                    public void onError(Throwable t) {
                                        Log.e("leo", "onError: "+t.getMessage() );
                                    }
                                })
                                .enableAnnotationRendering(false) //是否绘制注解
                                .password(null) //pdf密码
                                .scrollHandle(null)
                                .enableAntialiasing(true)//是否抗锯齿
                                .spacing(0)
                                .load();
                    }
                });

            }
        }
    }

    /**
     * Makes the PDF view visible and resizes it to the share size, and updates PDFTranslation's
     * base size only when the size differs.
     */
    public void resetPDFSize() {
        ShowPageBean mShareDoc = SharePadMgr.getInstance().mCurrentShareDoc;
        if (mShareDoc == null) return;
        if (TextUtils.isEmpty(mShareDoc.getFiledata().getCospdfpath())) return;
        if (mPDFView != null) {
            if (mPDFView.getVisibility() == View.INVISIBLE)
                mPDFView.setVisibility(View.VISIBLE);
            if (mPDFView.getWidth() != mFaceShareWidth || mPDFView.getHeight() != mFaceShareHeight) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPDFView.getLayoutParams();
                layoutParams.width = mFaceShareWidth;
                layoutParams.height = mFaceShareHeight;
                mPDFView.setLayoutParams(layoutParams);
                PDFTranslation.getInstance().setNormalWidthAndH(mFaceShareWidth, mFaceShareHeight, mPDFView, re_fragment);
            }

        }
    }

    /**
     * Posted to the view's queue so the scale is applied after pending layout changes.
     */
    public void Setscale() {
        final ShowPageBean mShareDoc = SharePadMgr.getInstance().mCurrentShareDoc;
        if (mPDFView != null && mShareDoc != null && !TextUtils.isEmpty(mShareDoc.getFiledata().getCospdfpath())) {
            mPDFView.post(new Runnable() {
                @Override
                public void run() {
                    PDFTranslation.getInstance().Setscale();
                }
            });
        }
    }

    /**
     * Zoom changes reach the PDF only when the current document has a PDF path and the view still
     * exists.
     */
    public void enlargeOrNarrowWhiteboard(boolean mLargeOrSmallView) {
        ShowPageBean mShareDoc = SharePadMgr.getInstance().mCurrentShareDoc;
        if (mShareDoc == null) return;
        if (TextUtils.isEmpty(mShareDoc.getFiledata().getCospdfpath())) return;
        if (mPDFView != null)
            PDFTranslation.getInstance().largeOrSmallView(mLargeOrSmallView);
    }

    /**
     * Called from the paint pad's move callback; the pan is applied only to documents with a PDF
     * path.
     */
    public void responseOnTouchMove(float dx, float dy) {
        ShowPageBean mShareDoc = SharePadMgr.getInstance().mCurrentShareDoc;
        if (mShareDoc == null) return;
        if (TextUtils.isEmpty(mShareDoc.getFiledata().getCospdfpath())) return;
        if (mPDFView != null)
            PDFTranslation.getInstance().setTranslationXY(dx, dy);

    }

    //设置划线的宽高
    private void setParams(int width, int height) {
        // Does nothing if called before init has found the paint pad.
        if (null == mPaintPadView) {
            return;
        }
        mPaintPadView.setDrawSize(width, height);
    }

    /**
     * Both branches start from a scale of 1.00, so the paint pad computes from an unzoomed value.
     */
    public float resetLargeOrSmallView(boolean mLargeOrSmallView) {
        float zoomScale = 1.00f;
        if (mLargeOrSmallView) {
            zoomScale = mPaintPadView.FrontLargeOrSmallView(zoomScale);
        } else {
            zoomScale = mPaintPadView.EndLargeOrSmallView(zoomScale);
        }
        return zoomScale;
    }

    /**
     * Stores the size for later resizes of the PDF view and applies it to the paint pad at once.
     */
    public void transmitFaceShareSize(int width, int height) {
        mFaceShareWidth = width;
        mFaceShareHeight = height;
        setParams(width, height);
    }


    /**************************paintPad start ***************************************************/
    //设置工具类型
    public void setToolsType(ToolsType type) {
        mPaintPadView.setToolsType(type);
    }

    public void setVisibilityTop(boolean visibility) {
        mPaintPadView.setVisibilityTop(visibility);
    }

    public void setHideDraw(boolean HideDraw) {
        mPaintPadView.setHideDraw(HideDraw);
    }

    public void clearEvent() {
        mPaintPadView.clearEvent();
    }

    public void setmToolsPenColor(int color) {
        mPaintPadView.setmToolsPenColor(color);
    }

    public void setmToolsPenType(ToolsPenType type) {
        mPaintPadView.setmToolsPenType(type);
    }

    public void setmToolsPenProgress(int progress) {
        mPaintPadView.setmToolsPenProgress(progress);
    }

    public float penWidthRatio() {
        return mPaintPadView.penWidthRatio();
    }

    public void setmToolsFontColor(int color) {
        mPaintPadView.setmToolsFontColor(color);
    }

    public void setmToolsFontSize(int FontSize) {
        mPaintPadView.setmToolsFontSize(FontSize);
    }

    public void setmToolsFormColor(int color) {
        mPaintPadView.setmToolsFormColor(color);
    }

    public void setmToolsFormType(ToolsFormType type) {
        mPaintPadView.setmToolsFormType(type);
    }

    public void setmToolsFormWidth(int formWidth) {
        mPaintPadView.setmToolsFormWidth(formWidth);
    }

    public void setmToolsEraserWidth(int mEraserWidth) {
        mPaintPadView.setmToolsEraserWidth(mEraserWidth);
    }

    /**
     * Picks the front or end scale step of the paint pad depending on mode; getScale below does
     * the same.
     */
    public float getLargeOrSmallScale(boolean enlarge, boolean mLargeOrSmallView) {
        if (mLargeOrSmallView) {
            return mPaintPadView.FrontLargeOrSmallView(enlarge);
        }
        return mPaintPadView.EndLargeOrSmallView(enlarge);
    }

    public float getScale(boolean enlarge, boolean mLargeOrSmallView) {
        if (mLargeOrSmallView) {
            return mPaintPadView.FrontLargeOrSmallView(enlarge);
        }
        return mPaintPadView.EndLargeOrSmallView(enlarge);
    }

    public float getCurrentScale() {
        return mPaintPadView.getdbZoomScale();
    }

    /**
     * The callback stored here receives pinch scale changes forwarded by the gesture binder set up
     * in init.
     */
    public void setTouchIntercept(boolean touch, onReturnScale onReturnScale) {
        mReturnScale = onReturnScale;
        if (re_fragment != null) {
            re_fragment.setTouchIntercept(touch);
        }
    }

    /**************************paintPad end ***************************************************/
    public interface onReturnScale {
        void onScale(float mZoomScale);
    }


    // 每秒递减名字标签的计数，计数为0时移除标签
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            for (int i = txtList.size() - 1; i >= 0; i--) {
                TextView textView = (TextView) txtList.get(i);
                int tag = (int) textView.getTag();
                tag--;
                textView.setTag(tag);
                if (tag == 0) {
                    re_fragment.removeView(textView);
                    txtList.remove(textView);
                }
            }
            // Re-posts itself after every pass, even when no labels remain, until onDestroy
            // removes it.
            myhandler.postDelayed(this, 1000);
        }
    }

}
