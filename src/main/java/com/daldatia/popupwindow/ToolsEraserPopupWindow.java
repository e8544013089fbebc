/*
 * Builds a popup for choosing pen or eraser thickness with a seek bar. Dragging previews the size
 * on a point view, and the final value goes to the listener when the drag ends. The constructor
 * builds the content once, showing either the left or the bottom pointer frame depending on
 * isLeft. Three show methods position the same window in different ways, but only showPopPen sets
 * the preview scale.
 */
package com.daldatia.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.daldatia.R;
import com.daldatia.view.yswidget.YSPointView;
import com.belbezo.manage.WhiteBoradConfig;
import com.belbezo.utils.FullScreenTools;

/**
 * 选择画笔/橡皮擦粗细
 */
public class ToolsEraserPopupWindow {
    private Context mContext;
    private PopupWindow popupWindow;
    public onToolsListener listener;
    private ImageView frame_eraser_left;
    private ImageView frame_eraser_bottom;

    /**
     * 滑动条滑动监听
     */
    public void SetonToolsListener(onToolsListener listener) {
        this.listener = listener;
    }

    public interface onToolsListener {
        void SeekBarSize(int size);
    }

    public ToolsEraserPopupWindow(Context context, boolean isLeft) {
        mContext = context;
        initview(isLeft);
    }

    /**
     * Converts seek progress into the preview radius. It is set only in showPopPen and stays 0
     * before that, so the preview radius is 0 if another show method runs first. Example:
     * penWidthRatio 2 gives 1.2, and progress 50 gives radius 60.
     */
    private float mPointRadio;

    /**
     * 初始化
     */
    private void initview(boolean isLeft) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ys_item_eraser, null, false);
        final YSPointView pointView = view.findViewById(R.id.point);
        frame_eraser_left = view.findViewById(R.id.frame_eraser_left);
        frame_eraser_bottom = view.findViewById(R.id.frame_eraser_bottom);
        if (isLeft) {
            frame_eraser_left.setVisibility(View.VISIBLE);
        } else {
            frame_eraser_bottom.setVisibility(View.VISIBLE);
        }
        SeekBar seekBar = view.findViewById(R.id.seek_bar);
        // The bar starts at 10 out of 100.
        seekBar.setProgress(10);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int mProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgress = seekBar.getProgress();
                // Progress is held at a minimum of 8, so a value of 3 previews as 8.
                if (mProgress < 8) {
                    mProgress = 8;
                }
                pointView.setRadius((int) (mProgress * mPointRadio));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The listener is told only when the drag ends, with the same minimum of 8, so it
                // receives values from 8 to 100.
                if (listener != null) {
                    mProgress = seekBar.getProgress();
                    if (mProgress < 8) {
                        mProgress = 8;
                    }
                    listener.SeekBarSize(mProgress);
                }
            }
        });
        // Measuring gives the show methods a measured popup size to use before the popup has been
        // laid out.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mContext);
        }
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        //设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        //获得焦点
        popupWindow.setFocusable(true);
    }

    /**
     * 显示 poup
     */
    public void showPopPen(View view) {
        if (popupWindow != null) {
            mPointRadio = WhiteBoradConfig.getsInstance().penWidthRatio() * 60f / 100;
            int anchorWidth = view.getWidth();
            int anchorHeight = view.getHeight();
            int popupHeight = popupWindow.getContentView().getMeasuredHeight();
            // Example: anchor 48x48, popup height 120. The x offset of 48 puts the popup against
            // the anchor's right edge, and y = -60-24 = -84 lines up the popup's vertical centre
            // with the anchor's. The anchor must already be laid out for getWidth and getHeight to
            // be non-zero.
            popupWindow.showAsDropDown(view, anchorWidth, -popupHeight / 2 - anchorHeight / 2);
        }
    }

    /**
     * 显示 poup
     */
    public void showPopEraserToRight(View view, int offx) {
        if (popupWindow != null) {
            // Both pointer frames are hidden here, and nothing in this class shows them again, so
            // later calls to any show method display the popup without a frame.
            frame_eraser_left.setVisibility(View.GONE);
            frame_eraser_bottom.setVisibility(View.GONE);
            int anchorHeight = view.getHeight();
            int popupHeight = popupWindow.getContentView().getMeasuredHeight();
            popupWindow.showAsDropDown(view, offx, -popupHeight / 2 - anchorHeight / 2);
        }
    }

    public void showPopPenSmall(View rootView, View view, boolean isFullScreen) {
        if (popupWindow != null) {
            int width = popupWindow.getContentView().getMeasuredWidth();
            int height = popupWindow.getContentView().getMeasuredHeight();
            //计算坐标的API
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            // Example: anchor at x 300 with width 40, popup width 200: x = 300-100+20 = 220, which
            // centres the popup over the anchor, and y places the popup's bottom at the anchor's
            // top.
            int x = location[0] - width / 2 + view.getWidth() / 2;
            int y = location[1] - height;
            if (isFullScreen) {
                // In full screen the status bar height is subtracted from x, not y.
                x = x - FullScreenTools.getStatusBarHeight(mContext);
            }
            //显示窗口
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, x, y);
        }
    }

    public void dismisspop() {
        // Closes only a popup that is showing, so calling it at other times does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
