/*
 * Shows a bottom-anchored popup whose one layout holds two frames: one for a draw in progress and
 * one listing winners. showLucking and showLuckDrawDatas both tear down any current popup, inflate
 * a fresh layout at the caller's width and height, show it, and then switch which frame is
 * visible. The close image inside the popup dismisses it, and isShwoLuckPopup reports whether it
 * is on screen. A single shared instance comes from getInstance and is dropped by resetInstance.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daldatia.R;
import com.daldatia.adapter.WinningAdapter;

import java.util.List;

/**
 * 抽奖弹框
 */
public class LuckDrawPopupWindow {

    /**
     * Lazily created shared instance; after resetInstance the next getInstance call creates
     * another.
     */
    private static LuckDrawPopupWindow instance;
    private PopupWindow luckDrawPopupWindow;
    private Context mContext;
    private ListView mWinning;
    private FrameLayout mLuckyDraw;
    private FrameLayout mLuckWinning;

    public static synchronized LuckDrawPopupWindow getInstance() {
        if (instance == null) {
            instance = new LuckDrawPopupWindow();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    /**
     * Reads mContext, so callers assign it first. The frame and list fields point into the newly
     * inflated layout and are replaced on every call.
     */
    private void initPopupWindow() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.ppw_luck_draw_ys, null);
        ImageView mClose = view.findViewById(R.id.luck_close);
        mLuckyDraw = view.findViewById(R.id.frame_lucky_draw);
        mLuckWinning = view.findViewById(R.id.frame_winning);
        mWinning = view.findViewById(R.id.lv_winning);
        luckDrawPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        luckDrawPopupWindow.setContentView(view);
        luckDrawPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Outside taps do not close this popup; it closes through the close image or dismiss().
        luckDrawPopupWindow.setOutsideTouchable(false);
        luckDrawPopupWindow.setTouchable(true);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through dismiss() so the field is nulled and isShwoLuckPopup returns false
                // afterward.
                dismiss();
            }
        });
    }

    /**
     * 展示抽奖中弹框
     *
     * @param context
     * @param w
     * @param h
     */
    public void showLucking(Context context, int w, int h) {
        mContext = context;
        // Replaces any visible popup, whichever frame it was showing.
        dismiss();
        initPopupWindow();
        luckDrawPopupWindow.setWidth(w);
        luckDrawPopupWindow.setHeight(h);
        // Throws ClassCastException unless the context is an Activity.
        luckDrawPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The frames belong to the layout just inflated, so visibility from an earlier popup never
        // carries over.
        mLuckWinning.setVisibility(View.GONE);
        mLuckyDraw.setVisibility(View.VISIBLE);
    }

    /**
     * 展示中奖名单弹框
     *
     * @param context
     * @param w
     * @param h
     */
    public void showLuckDrawDatas(Context context, int w, int h, List<String> datas, String endTime) {
        mContext = context;
        dismiss();
        initPopupWindow();
        luckDrawPopupWindow.setWidth(w);
        luckDrawPopupWindow.setHeight(h);
        luckDrawPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The reverse of showLucking: the winners frame is shown and the drawing frame hidden.
        mLuckWinning.setVisibility(View.VISIBLE);
        mLuckyDraw.setVisibility(View.GONE);
        // A new adapter is built from datas and endTime on every call.
        WinningAdapter winningAdapter = new WinningAdapter(datas, endTime, mContext);
        // The adapter is built before this check, so a layout without the list skips binding
        // without error.
        if (mWinning != null) {
            mWinning.setAdapter(winningAdapter);
        }
    }

    /**
     * 消失
     */
    public void dismiss() {
        if (luckDrawPopupWindow != null) {
            luckDrawPopupWindow.dismiss();
            // Cleared so isShwoLuckPopup and later dismiss calls see no popup.
            luckDrawPopupWindow = null;
        }
    }

    /**
     * True only while a popup exists and is showing.
     */
    public boolean isShwoLuckPopup() {
        if (luckDrawPopupWindow != null && luckDrawPopupWindow.isShowing()) {
            return true;
        }
        return false;
    }

}
