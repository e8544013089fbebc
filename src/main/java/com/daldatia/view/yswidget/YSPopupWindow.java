package com.daldatia.view.yswidget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup that wraps its content and closes on a tap outside it, so its dismiss listener can reset
 * the toggle that opened it. Callers may override touch and focus after initPop.
 */
public class YSPopupWindow extends PopupWindow {

    public YSPopupWindow(Context context) {
        super(context);
    }

    public void initPop(View content) {
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
