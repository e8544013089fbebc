/*
 * Shows a side panel holding a YSRosterView at the right edge of the calling activity, through a
 * lazily created shared instance. showRosterPop discards any current popup and builds a new one
 * each time, so mRosterView refers to the latest layout. The listener set through
 * setOnRosterListener survives those rebuilds and receives code 2 on each dismissal. refreshList
 * updates the view only while the panel is showing.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.daldatia.R;
import com.daldatia.listener.OnPopWindowListener;
import com.daldatia.view.yswidget.YSRosterView;
import com.belbezo.utils.ScreenUtils;

public class RosterPopupWindow {

    /**
     * Shared instance; after resetInstance the next getInstance call creates a new object.
     */
    private static RosterPopupWindow instance;
    private PopupWindow rosterPopupWindow;
    private Context mContext;
    private YSRosterView mRosterView;
    private OnPopWindowListener mRosterListener;

    public static synchronized RosterPopupWindow getInstance() {
        if (instance == null) {
            instance = new RosterPopupWindow();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    /**
     * Reads mContext, which showRosterPop sets just before calling.
     */
    private void initPopupWindow() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.ys_ppw_roster, null);
        mRosterView = view.findViewById(R.id.ls_roster);
        rosterPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rosterPopupWindow.setContentView(view);
        rosterPopupWindow.setAnimationStyle(R.style.YSPop_file_animation);
        // A background is set alongside outside-touchable so outside taps close the popup; the
        // color is fully transparent.
        rosterPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        rosterPopupWindow.setOutsideTouchable(true);
        rosterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mRosterListener != null) {
                    // 2 tells the shared listener that the roster panel closed; the file panel
                    // reports 1.
                    mRosterListener.onPopWindowDiss(2);
                }
            }
        });
    }

    /**
     * 展示成员弹框
     */
    public void showRosterPop(Context context) {
        mContext = context;
        // Closing the previous popup first runs its dismiss callback before the new one appears.
        dismiss();
        initPopupWindow();
        int[] screenSize = ScreenUtils.getInstance().getScreenSize();
        // Height is the second entry of the screen size minus 110 dp; with 2000 pixels and 110 dp
        // equal to 330 pixels, the panel is 1670 pixels high.
        rosterPopupWindow.setHeight(screenSize[1] - ScreenUtils.getInstance().dp2px(110));
        // Requires an Activity context, or the cast throws ClassCastException.
        rosterPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.RIGHT, 0, 0);

    }

    /**
     * 成员列表弹框，消失
     */
    public void dismiss() {
        if (rosterPopupWindow != null) {
            rosterPopupWindow.dismiss();
            // Nulling the field makes refreshList and dismiss do nothing until the next show.
            rosterPopupWindow = null;
        }
    }

    /**
     * 刷新list
     */
    public void refreshList() {
        if (rosterPopupWindow == null || !rosterPopupWindow.isShowing())
            return;
        if (mRosterView != null) {
            mRosterView.refreshList();
        }
    }

    public void setOnRosterListener(OnPopWindowListener listener) {
        this.mRosterListener = listener;
    }
}
