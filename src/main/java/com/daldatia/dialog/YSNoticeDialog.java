/*
 * Puts a bold title TextView at index 0 of the message's parent, so the title sits above the base
 * dialog's message.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A confirmation: a title over the message, with dismiss and sure.
 */
public class YSNoticeDialog extends YSDialog {
    private TextView mTitle;

    public YSNoticeDialog(Context context) {
        super(context);
        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        // Takes the message's current colour, so the title matches whatever colour the layout
        // gives the message.
        mTitle.setTextColor(mMessage.getCurrentTextColor());
        mTitle.setPadding(0, 0, 0, 16);
        ((ViewGroup) mMessage.getParent()).addView(mTitle, 0);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
