/*
 * Gives the host UI one process-wide entry point to the whiteboard. It holds the current
 * WBFragment and forwards document, paging, zoom and drawing-tool calls to that fragment, to
 * CallJSInterface, or to the WhiteBoradManager singleton. CreateWhiteBorad or registerDelegate
 * must run first, because nearly every method does nothing, or returns 0, while the fragment field
 * is null. Paging, document switching, full-screen painting, touch forwarding and the mark-tool
 * message are also gated on WBSession.isPageFinish, so calls made before the page has finished are
 * dropped, not queued. clear drops the fragment and empties the manager's document state.
 */
package com.belbezo.manage;

import android.view.MotionEvent;

import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.bean.ShareDoc;
import com.belbezo.bean.ShowPageBean;
import com.belbezo.common.CallJSInterface;
import com.belbezo.entity.PageType;
import com.belbezo.entity.ToolsFormType;
import com.belbezo.entity.ToolsPenType;
import com.belbezo.entity.ToolsType;
import com.belbezo.fragment.WBFragment;
import com.belbezo.interfaces.IWBStateCallBack;
import com.belbezo.tools.Packager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class WhiteBoradConfig {

    /**
     * Volatile so that the double-checked locking in getsInstance hands other threads a fully
     * constructed object.
     */
    private static volatile WhiteBoradConfig cInstance = null;

    private WBFragment fragment;

    /**
     * Captured once at construction, so if WhiteBoradManager.resetInstance later nulls its
     * singleton, this field keeps the old manager while localChangeDoc below reaches the newly
     * created one through getInstance.
     */
    private WhiteBoradManager mManager = WhiteBoradManager.getInstance();

    public static WhiteBoradConfig getsInstance() {
        // The outer check avoids locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (cInstance == null) {
            synchronized (WhiteBoradConfig.class) {
                if (cInstance == null) {
                    cInstance = new WhiteBoradConfig();
                }
            }
        }
        return cInstance;
    }

    /**
     * Only clears the static reference; the next getsInstance builds a config whose fragment is
     * null, so a fragment has to be registered again before forwarding calls do anything.
     */
    public void resetInstance() {
        if (cInstance != null) {
            cInstance = null;
        }
    }


    /**
     * Each call makes a new fragment and replaces any earlier fragment and callback, so later
     * calls go only to the most recently created one.
     */
    public WBFragment CreateWhiteBorad(IWBStateCallBack callBack) {
        fragment = new WBFragment();
        registerDelegate(callBack, fragment);
        return fragment;
    }

    public void clear() {
        fragment = null;
        mManager.clear();
    }

    public void uploadRoomFile(String serial, String filePath, int flag) {
        mManager.uploadRoomFile(serial, filePath, flag);
    }

    public void delRoomFile(String serial, long fileid, boolean isMedia) {
        mManager.delRoomFile(serial, fileid, isMedia);
    }

    /**
     * 切换文档
     */
    public void localChangeDoc(ShareDoc pDoc) {
        // The manager-side switch needs a fragment and a finished page, but the course-select page
        // and the file-list refresh below run in every case, showing whatever the manager holds as
        // current at that moment.
        if (fragment != null && WBSession.isPageFinish) {
            mManager.localChangeDoc(pDoc);
        }
        // Read after the switch, so it reflects the clone of pDoc when the switch ran and the
        // earlier current document when it was skipped.
        ShareDoc doc = WhiteBoradManager.getInstance().getCurrentFileDoc();
        if (doc != null) {
            ShowPageBean showPageBean = Packager.getShowPageBean(doc);
            SharePadMgr.getInstance().showCourseSelectPage(showPageBean);
        }
        WhiteBoradManager.getInstance().refreshFileList();
    }

    public String getFileServierUrl() {
        return mManager.getFileServierUrl();
    }

    public int getFileServierPort() {
        return mManager.getFileServierPort();
    }

    public ShareDoc getCurrentFileDoc() {
        return mManager.getCurrentFileDoc();
    }


    public ShareDoc getCurrentMediaDoc() {
        return mManager.getCurrentMediaDoc();
    }

    public void setCurrentMediaDoc(ShareDoc currentMediaDoc) {
        mManager.setCurrentMediaDoc(currentMediaDoc);
    }

    public void setCurrentFileDoc(ShareDoc doc) {
        mManager.setCurrentFileDoc(doc);
    }

    public List<ShareDoc> getDocList() {
        return mManager.getDocList();
    }

    public ArrayList<ShareDoc> getMediaList() {
        return mManager.getMediaList();
    }

    /**
     * 翻页
     */
    public void nextOrPrePage(boolean isNext) {
        // Paging goes to the JavaScript side through CallJSInterface; it is ignored while there is
        // no fragment or the page is not finished.
        if (fragment != null && WBSession.isPageFinish) {
            CallJSInterface.getInstance().interactiveJSPaging(isNext);
        }
    }

    /**
     * 跳转到指定页面
     */
    public void skipToPageNum(int pagenum) {
        if (fragment != null && WBSession.isPageFinish) {
            CallJSInterface.getInstance().interactiveJSSelectPage(pagenum);
        }
    }

    public void changeDocumentSize(PageType type) {
        if (fragment != null && WBSession.isPageFinish) {
            CallJSInterface.getInstance().changeDocumentSize(type);
        }
    }


    /**
     * 关闭视频播放
     */
    public void closeNewPptVideo() {
        if (fragment != null && WBSession.isPageFinish) {
            CallJSInterface.getInstance().closeNewPptVideo();
        }
    }

    /**
     * 注册代理，并接收接口写出去的状态
     */
    public void registerDelegate(IWBStateCallBack callBack, WBFragment whiteBoradFragment) {
        // The callback is stored in the manager, not here, so document-change notifications keep
        // reaching it after clear nulls the fragment, since the manager's clear does not touch the
        // callback.
        mManager.setWBCallBack(callBack);
        this.fragment = whiteBoradFragment;
    }

    public void setX5WebViewState(boolean isDebug) {
        // Like the other plain fragment setters below, this is ignored without a fragment and is
        // not gated on isPageFinish, so it may run before the page has loaded.
        if (fragment != null) {
            fragment.setX5WebViewState(isDebug);
        }
    }

    public void setPDFVISIBLE(boolean isVisible) {
        if (fragment != null) {
            fragment.setPdfVISIBLE(isVisible);
        }
    }


    public void setPdfPathForSize(File PDFpath, String name) {
        if (fragment != null) {
            fragment.setPdfPath(PDFpath, name);
        }
    }

    public void setPaintSize(int width, int height) {
        if (fragment != null) {
            fragment.transmitFaceShareSize(width, height);
        }
    }

    public void loadPDF() {
        if (fragment != null) {
            fragment.loadPDF();
        }
    }

    public void resetPDFSize() {
        if (fragment != null) {
            fragment.resetPDFSize();
        }
    }

    public void Setscale() {
        if (fragment != null) {
            fragment.Setscale();
        }
    }

    /**
     * 放大或者缩小白板视图
     */
    public void enlargeOrNarrowWhiteboard(boolean isEnlarge) {
        if (fragment != null) {
            fragment.enlargeOrNarrowWhiteboard(isEnlarge);
        }
    }

    /**
     * 设置画笔全屏
     *
     * @param paintFullScreen 是否全屏
     */
    public void setPaintFullScreen(boolean paintFullScreen) {
        // Unlike setHideDraw or the tool setters, this also requires the page to be finished.
        if (fragment != null && WBSession.isPageFinish) {
            fragment.setPaintFullScreen(paintFullScreen);
        }
    }

    /**
     * 设置多指缩放
     */
    public void sendMotionEvent(MotionEvent event) {
        if (fragment != null && WBSession.isPageFinish) {
            fragment.scrollXWalkView(event);
        }
    }

    public void setPenToolsType() {
        if (fragment != null && WBSession.isPageFinish) {
            // Only a user whose role is 0 publishes; for any other role the call does nothing. The
            // message goes to every peer with selectMouse true for the instance "default".
            if (YSRoomInterface.getInstance().getMySelf().role == 0) {
                JSONObject object = new JSONObject();
                try {
                    object.put("sourceInstanceId", "default");
                    object.put("selectMouse", true);
                    YSRoomInterface.getInstance().pubMsg("whiteboardMarkTool",
                            "whiteboardMarkTool",
                            Msg_ToID_Type.__all.name(),
                            object.toString(),
                            true, null, null);
                } catch (JSONException e) {
                    // A JSONException can only come from put, and in that case nothing is
                    // published.
                    e.printStackTrace();
                }
            }

        }
    }

    public void setToolsType(ToolsType mToolsType) {
        if (fragment != null) {
            fragment.setToolsType(mToolsType);
        }
    }

    /**
     * @param visibilityState 控制外面的控件是否显示  true为显示，false为不显示
     */
    public void setVisibilityTop(boolean visibilityState) {
        if (fragment != null) {
            fragment.setVisibilityTop(visibilityState);
        }
    }

    /**
     * @param isHideDraw true隐藏  false显示
     */
    public void setHideDraw(boolean isHideDraw) {
        if (fragment != null) {
            fragment.setHideDraw(isHideDraw);
        }
    }





    /**
     * 清空事件
     */
    public void clearEvent() {
        if (fragment != null) {
            fragment.clearEvent();
        }
    }

    public void setmToolsPenColor(int color) {
        if (fragment != null) {
            fragment.setmToolsPenColor(color);
        }
    }

    public void setmToolsPenType(ToolsPenType type) {
        if (fragment != null) {
            fragment.setmToolsPenType(type);
        }
    }

    public void setmToolsPenProgress(int progress) {
        if (fragment != null) {
            fragment.setmToolsPenProgress(progress);
        }
    }

    /**
     * Returns 0 when no fragment is registered, which callers cannot tell apart from a real ratio
     * of 0.
     */
    public float penWidthRatio() {
        if (fragment != null) {
            return fragment.penWidthRatio();

        }
        return (float) 0.00;
    }


    public void setmToolsFontColor(int color) {
        if (fragment != null) {
            fragment.setmToolsFontColor(color);
        }
    }

    public void setmToolsFontSize(int size) {
        if (fragment != null) {
            fragment.setmToolsFontSize(size);
        }
    }

    public void setmToolsFormColor(int color) {
        if (fragment != null) {
            fragment.setmToolsFormColor(color);
        }
    }

    public void setmToolsFormType(ToolsFormType type) {
        if (fragment != null) {
            fragment.setmToolsFormType(type);
        }
    }

    public void setmToolsFormWidth(int width) {
        if (fragment != null) {
            fragment.setmToolsFormWidth(width);
        }
    }

    public void setmToolsEraserWidth(int width) {
        if (fragment != null) {
            fragment.setmToolsEraserWidth(width);
        }
    }


    /**
     * 获取放大或缩小时的值
     */
    public float getScale(boolean enlarge, boolean isPercentage) {
        // Same zero fallback as penWidthRatio; the enlarge and percentage flags are passed to the
        // fragment unchanged.
        if (fragment != null) {
            return fragment.getLargeOrSmallScale(enlarge, isPercentage);
        }
        return (float) 0.00;
    }

    public float getCurrentScale() {
        if (fragment != null) {
            return fragment.getCurrentScale();
        }
        return (float) 0.00;
    }

    /**
     * Resets the fragment's view in the given direction and returns its scale, or 0 without a
     * fragment.
     */
    public float getresetLargeOrSmallscale(boolean enlarge) {
        if (fragment != null) {
            return fragment.resetLargeOrSmallView(enlarge);
        }
        return (float) 0.00;
    }





}
