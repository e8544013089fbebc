/*
 * Shows a small dropdown popup where the user picks one of three chat filters, numbered 1 to 3.
 * The current choice is shown in blue, and each tap is reported through the listener.
 * initPopupWindow must run before showChatPop, because showing does nothing while the PopupWindow
 * is still null. While open, the popup dims the host window, and any dismissal restores full
 * opacity. The context must be an Activity because the dimming code casts it.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldatia.R;

/**
 * 选择聊天类型
 */
public class SelectedChatPopupWindow {
    private Context mContext;
    private View view;
    private PopupWindow mChatPopWindow;
    private TextView chatAll;
    private TextView chatOther;
    private TextView chatSelf;
    private onSelectedChatClickListener listener;
    /**
     * Static, so every instance shares the last value passed to initPopupWindow (1 until then);
     * the click handlers pass their own numbers to setTextColor and never write this field.
     */
    private static int Selected=1;

    public void setOnSelectedChatClickListener(onSelectedChatClickListener listener) {
        this.listener = listener;
    }

    public interface onSelectedChatClickListener {
        void onClickSelected(int Selected);
    }

    public SelectedChatPopupWindow(Context context) {
        mContext = context;
    }


    /**
     * 初始化popu
     */
    public void initPopupWindow(int selected) {
        Selected= selected;
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_selected_chat, null, false);
        // Measuring with unspecified specs gives the content a measured size before it is ever
        // shown, which showChatPop needs to compute its offsets.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        chatAll = view.findViewById(R.id.msg_all_chat);
        chatOther = view.findViewById(R.id.msg_other_chat);
        chatSelf = view.findViewById(R.id.msg_self_chat);
        setTextColor(Selected);
        chatAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no listener is set, a tap does nothing at all: the colour does not change
                // and the popup stays open.
                if (listener!=null){
                    setTextColor(1);
                    listener.onClickSelected(1);
                    dismiss();
                }
            }
        });
        chatOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    setTextColor(2);
                    listener.onClickSelected(2);
                    dismiss();
                }
            }
        });
        chatSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    setTextColor(3);
                    listener.onClickSelected(3);
                    dismiss();
                }
            }
        });
        // The PopupWindow is created only once and reused on later init calls; each call replaces
        // its content view and listeners.
        if (mChatPopWindow == null) {
            mChatPopWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mChatPopWindow.setContentView(view);
        //设置背景
        mChatPopWindow.setBackgroundDrawable(new ColorDrawable(0xcccccc));
        //点击空白处的时候，隐藏掉pop窗口
        mChatPopWindow.setOutsideTouchable(true);
        //获得焦点
        mChatPopWindow.setFocusable(true);

        // This fires on every way of closing, whether by an outside tap, a choice, or dismiss(),
        // so the dimming from showChatPop is always undone.
        mChatPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setalpha(1.0f);
            }
        });
    }

    /**
     * 显示弹窗并设置背景变暗
     */
    public void showChatPop(View view, View editView) {
        if (mChatPopWindow!=null){
            int popupHeight = mChatPopWindow.getContentView().getMeasuredHeight();
            int popupWidth = mChatPopWindow.getContentView().getMeasuredWidth();
            int editHeight = editView.getMeasuredHeight();
            int anchorWidth = view.getMeasuredWidth();
            // The offsets are relative to the anchor's bottom-left corner, and the integer
            // division runs first. Example: popup 200 wide, anchor 80, so 80/4*3 = 60 and the x
            // offset is -140, putting the popup's right edge three quarters across the anchor.
            // With popup height 150 and edit height 40, y = -(150+40-10) = -180, which lifts the
            // popup above both views with a 10px overlap.
            mChatPopWindow.showAsDropDown(view, -(popupWidth - anchorWidth / 4 * 3), -(popupHeight + editHeight - 10));
            //设置背景为暗色
            setalpha(0.8f);
        }
        
    }

    /**
     * 设置屏幕的alpha值
     *
     * @param f
     */
    private void setalpha(Float f) {
        // A context that is not an Activity throws ClassCastException here; alpha 1.0 is fully
        // opaque and 0.8 dims the window.
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = f;
        ((Activity) mContext).getWindow().setAttributes(params);
    }

    /**
     * 设置文本颜色
     */
    private void setTextColor(int Selected) {
        // Does nothing before initPopupWindow has inflated the view, and a value outside 1 to 3
        // leaves all colours unchanged.
        if (view != null) {
            if (Selected == 1) {
                chatAll.setTextColor(Color.parseColor("#1883F1"));
                chatOther.setTextColor(Color.parseColor("#363636"));
                chatSelf.setTextColor(Color.parseColor("#363636"));
            } else if (Selected == 2) {
                chatAll.setTextColor(Color.parseColor("#363636"));
                chatOther.setTextColor(Color.parseColor("#1883F1"));
                chatSelf.setTextColor(Color.parseColor("#363636"));
            } else if (Selected == 3) {
                chatAll.setTextColor(Color.parseColor("#363636"));
                chatOther.setTextColor(Color.parseColor("#363636"));
                chatSelf.setTextColor(Color.parseColor("#1883F1"));
            }
        }
    }

    /**
     * 判断是否显示
     */
    public boolean isShow() {
        // Returns false before the first initPopupWindow call, since the window has not been
        // created yet.
        if (mChatPopWindow != null) {
            return mChatPopWindow.isShowing();
        } else {
            return false;
        }
    }

    /**
     * 关闭
     */
    public void dismiss() {
        if (mChatPopWindow != null) {
            mChatPopWindow.dismiss();
        }
    }

}
