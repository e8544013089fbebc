/*
 * Shows a side panel holding a YSFileView, anchored to the right edge of the calling activity's
 * window, through a lazily created shared instance. Each showFilePop call dismisses and discards
 * any current popup, then inflates a fresh layout, so the popup and the view reference are rebuilt
 * every time. The listener set through setFileWindowListener survives those rebuilds and receives
 * the code 1 on each dismissal. refreshList reaches the view only while the popup is on screen.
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
import com.daldatia.view.yswidget.YSFileView;
import com.belbezo.utils.ScreenUtils;

public class FilePopupWindow {

    /**
     * Shared across callers; resetInstance clears it so the next getInstance call builds a new
     * object.
     */
    private static FilePopupWindow instance;
    private PopupWindow filePopupWindow;
    private Context mContext;
    private YSFileView mFileVie;
    private OnPopWindowListener mFileListener;

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized FilePopupWindow getInstance() {
        if (instance == null) {
            instance = new FilePopupWindow();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    /**
     * Reads mContext, which showFilePop assigns just before calling here.
     */
    private void initPopupWindow() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.ys_ppw_file, null);
        mFileVie = view.findViewById(R.id.ls_file);
        filePopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filePopupWindow.setContentView(view);
        filePopupWindow.setAnimationStyle(R.style.YSPop_file_animation);
        // A background is set alongside outside-touchable so outside taps close the popup; the
        // color is fully transparent.
        filePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        filePopupWindow.setOutsideTouchable(true);
        filePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mFileListener != null) {
                    // 1 identifies this panel to the shared listener; RosterPopupWindow reports 2.
                    mFileListener.onPopWindowDiss(1);
                }
            }
        });
    }

    /**
     * 展示文件弹框
     */
    public void showFilePop(Context context) {
        mContext = context;
        // Dismissing first makes a repeated call replace the visible popup rather than stack a
        // second one, and it fires the listener for the old one.
        dismiss();
        initPopupWindow();
        int[] screenSize = ScreenUtils.getInstance().getScreenSize();
        // Height is the second entry of ScreenUtils' screen size minus 110 dp; if that entry is
        // 1080 and 110 dp is 330 pixels, the panel is 750 pixels high. Width stays WRAP_CONTENT.
        filePopupWindow.setHeight(screenSize[1] - ScreenUtils.getInstance().dp2px(110));
        // The context must be an Activity, or the cast throws ClassCastException.
        filePopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.RIGHT, 0, 0);

    }

    /**
     * 文件弹框，消失
     */
    public void dismiss() {
        if (filePopupWindow != null) {
            filePopupWindow.dismiss();
            // Nulling the field makes later dismiss and refreshList calls do nothing until the
            // next show.
            filePopupWindow = null;
        }
    }

    /**
     * 刷新list
     */
    public void refreshList(){
        // mFileVie can still point at the view of a dismissed popup, so the showing check gates
        // the refresh.
        if (filePopupWindow == null || !filePopupWindow.isShowing())
            return;
        if (mFileVie != null) {
            mFileVie.refreshList();
        }
    }

    public void setFileWindowListener(OnPopWindowListener listener) {
        this.mFileListener = listener;
    }
}
