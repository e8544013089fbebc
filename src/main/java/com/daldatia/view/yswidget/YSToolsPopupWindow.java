/*
 * Keeps a single popup tool panel for the room and positions it beside the view it is shown for.
 * init builds the popup and its content view and must run before any other method uses them. Each
 * public show method first sets up the content for one role and then calls the shared show. show
 * does nothing while the popup is already up or class has not begun; otherwise it computes an
 * anchor offset and an arrow offset. On dismissal the content is released, and the listener learns
 * which panel closed through type.
 */
package com.daldatia.view.yswidget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.daldatia.listener.OnPopWindowListener;
import com.daldatia.listener.OnYSWidgetClickListener;
import com.daldatia.manage.RoomSession;
import com.daldatia.utils.ViewUtils;
import com.belbezo.utils.ScreenUtils;

/**
 * 名    称：工具箱弹出框
 */
public class YSToolsPopupWindow {
    private YSPopupWindow mYSPopupWindow;
    private YSPopToolsView mYSPopToolsView;
    /**
     * Panel code passed to the dismiss listener: 4 for the class console, 3 for the toolbox and -1
     * for none. The other show methods leave it unchanged.
     */
    private int type = -1;
    private OnPopWindowListener mToolsListener;

    private static YSToolsPopupWindow instance;

    private YSToolsPopupWindow(){}

    public static synchronized YSToolsPopupWindow getInstance(){
        if (null == instance){
            instance = new YSToolsPopupWindow();
        }
        return instance;
    }

    /**
     * Only clears the static reference; the next getInstance builds a fresh object, which needs
     * init again.
     */
    public void resetInstance(){
        instance = null;
    }

    public void onDissOfPopupWindow() {
        if(mYSPopupWindow != null) {
            mYSPopupWindow.dismiss();
        }
    }

    public void init(Context context){
        mYSPopupWindow = new YSPopupWindow(context);
        mYSPopToolsView = new YSPopToolsView(context);
        mYSPopupWindow.initPop(mYSPopToolsView);

        mYSPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mYSPopToolsView.release();
                // type is reset to -1 only when a listener is set, so without one the last code
                // stays in place.
                if (null != mToolsListener) {
                    mToolsListener.onPopWindowDiss(type);
                    type = -1;
                }
            }
        });
    }

    public void setListener(OnYSWidgetClickListener l){
        mYSPopToolsView.setOnYSWidgetClickListener(l);
    }

    public void setToolsWindowListener(OnPopWindowListener listener){
        this.mToolsListener = listener;
    }

    /**
     * 教师观察学生
     */
    public void showTeacherControlStuView(View view, boolean isLeft, String user, boolean isAuth){
        mYSPopToolsView.layout(isLeft,user);
        mYSPopToolsView.showTeacherControlStuView(isAuth);
        show(view, isLeft);
    }

    /**
     * 他人观察学生自己
     */
    public void showStuCanControlSelfView(View view, boolean isLeft, String user){
        mYSPopToolsView.layout(isLeft,user);
        mYSPopToolsView.showStuCanControlSelfView();
        show(view, isLeft);
    }

    /**
     * 教师观察自己
     */
    public void showTeacherControlSelfView(View view, boolean isLeft, String user, boolean isAuth){
        mYSPopToolsView.layout(isLeft,user);
        mYSPopToolsView.showTeacherControlSelfView(isAuth);
        show(view, isLeft);
    }

    /**
     * 堂中控制台
     */
    public void showClassControllerView(View view, boolean isLeft, String user){
        // type is set before show, and it stays set even if show then returns early without
        // displaying anything.
        type = 4;
        mYSPopToolsView.layout(isLeft,user);
        mYSPopToolsView.showClassControllerView();
        show(view, isLeft);
    }

    /**
     * 工具箱控制台
     */
    public void showToolsBoxControllerView(View view, boolean isLeft, String user){
        type = 3;
        mYSPopToolsView.layout(isLeft,user);
        mYSPopToolsView.showToolsBoxControllerView();
        show(view, isLeft);
    }

    /**
     * 显示view
     */
    private void show(View view, boolean isLeft){
        if (mYSPopupWindow.isShowing()) {
            return;
        }

        if (!RoomSession.isClassBegin) {
            return;
        }

        int mX = 0, mY = 0;
        int[] loc = new int[2];
        // Position in window coordinates. viewSize holds the popup content's width and then its
        // height, and both are compared against the anchor's size below.
        view.getLocationInWindow(loc);

        int[] viewSize = ViewUtils.getViewSize(mYSPopToolsView);
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        if (view instanceof YSVideoView) {
            YSVideoView videoView = (YSVideoView) view;
            // A video shown enlarged, split or free gets the popup centred over it in absolute
            // window coordinates: a 400x300 view at (100, 200) with a 200x100 popup places the
            // popup at (200, 300).
            if (videoView.isVideoScaleToLarge() || videoView.isSplitScreen() || videoView.isFreeVideo()) {
                int gvX = loc[0];
                int gvY = loc[1];
                int sub_x = (viewWidth - viewSize[0]) / 2;
                int sub_y = (viewHeight - viewSize[1]) / 2;
                mX = gvX + sub_x;
                mY = gvY + sub_y;

                //设置箭头属性
                int offset = viewSize[0] / 2;
                mYSPopToolsView.setTriangleViewOffset(offset);
                mYSPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, mX, mY);
            } else {
                int offset = 0;
                // When the popup fits inside the view, showAsDropDown offsets count from the
                // view's bottom-left corner. On the left side the popup sits wholly left of the
                // view and is raised by half of the view height plus half of the popup height,
                // which centres it vertically. Otherwise it is centred horizontally just below the
                // view.
                if (viewSize[0] < viewWidth && viewSize[1] < viewHeight) {
                    if (isLeft) {
                        mX = -viewSize[0] ;
                        mY = -(viewHeight + viewSize[1])/2;
                        offset = viewSize[1] / 2 ;
                    } else {
                        mX = -(viewSize[0] - viewWidth) / 2;
                        mY = 0;
                        offset = viewSize[0] / 2;
                    }
                } else {
                    if (isLeft) {
                        int screenHeight = ScreenUtils.getInstance().getScreenSize()[1];
                        int gvY = loc[1];
                        // Space below versus space above decides the vertical placement: either
                        // the popup's top lines up with the view's top (raised by viewHeight), or
                        // its bottom lines up with the view's bottom (raised by its own height).
                        int gvBottomSpaceHeight = screenHeight - gvY - viewHeight;
                        int gvTopSpaceHeight = gvY;

                        //判断上下空间大小
                        if (gvBottomSpaceHeight > gvTopSpaceHeight) {
                            //显示在下方
                            mX = -viewSize[0] ;
                            mY = -viewHeight;
                            offset = viewHeight / 2 ;
                        } else {
                            //显示在上方
                            mX = -viewSize[0] ;
                            mY = -viewSize[1];
                            // Arrow offset from the popup's top to the view's centre: a 300 px
                            // popup beside a 100 px view gives 300 - 100 + 50 = 250.
                            offset = viewSize[1] - viewHeight + (viewHeight / 2) ;
                        }
                    } else {
                        int screenWidth = ScreenUtils.getInstance().getScreenSize()[0];
                        int gvX = loc[0];
                        int gvLeftSpaceWidth = gvX;
                        int gvRightSpaceWidth = screenWidth - gvX - viewWidth;
                        // How far a horizontally centred popup overhangs each side of the view; a
                        // 300 px popup over a 100 px view overhangs by 100.
                        int halfOffset = viewSize[0] / 2 - viewWidth / 2;

                        if (gvLeftSpaceWidth > halfOffset && gvRightSpaceWidth > (viewSize[0] / 2 - viewWidth / 2)) {
                            //正常显示
                            mX = -(viewSize[0] / 2 - viewWidth / 2) ;
                            offset = viewSize[0] / 2 ;
                        } else {
                            // Too little room on the left pins the popup to window x 0. With gvX
                            // 50 and an overhang of 100, mX is -50 and the arrow sits 50 + 50 =
                            // 100 in, under the view's centre.
                            if (gvX < viewSize[0] / 2 - viewWidth / 2) {
                                //贴左侧边缘
                                mX = -gvX;
                                offset = gvX + viewWidth / 2;
                            } else if (gvRightSpaceWidth < viewSize[0] / 2 - viewWidth / 2) {
                                //贴右侧边缘
                                mX = gvRightSpaceWidth + viewWidth - viewSize[0];
                                offset = viewSize[0] - gvRightSpaceWidth - viewWidth / 2;
                            } else {
                                //正常显示
                                mX = 0;
                                offset = 0;
                            }
                        }

                        //判断上下空间大小
                        int spaceBelow = ScreenUtils.getInstance().getScreenSize()[1] - loc[1] - viewHeight;
                        int spaceAbove = loc[1];
                        // With more room above than below, the content is laid out again with
                        // layoutView(3), and the popup is lifted by the view height plus the popup
                        // height so it sits above the view.
                        if (spaceBelow < spaceAbove) {
                            mYSPopToolsView.layoutView(3);
                            mY = -(viewHeight + viewSize[1]);
                        } else {
                            mY = 0;
                        }
                    }
                }

                //设置箭头属性
                mYSPopToolsView.setTriangleViewOffset(offset);
                mYSPopupWindow.showAsDropDown(view, mX, mY);
            }
        } else {
            int offset = 0;
            // Any anchor other than a YSVideoView gets the popup centred horizontally directly
            // below it.
            mX = -(viewSize[0] - viewWidth) / 2;
            mY = 0;
            offset = viewSize[0] / 2;

            //设置箭头属性
            mYSPopToolsView.setTriangleViewOffset(offset);
            mYSPopupWindow.showAsDropDown(view, mX, mY);
        }
    }

    public void dismiss(){
        // Does nothing before init; otherwise it releases the content and then dismisses the
        // popup.
        if(mYSPopupWindow != null && mYSPopToolsView != null) {
            mYSPopToolsView.release();
            mYSPopupWindow.dismiss();
        }
    }

}
