package com.daldatia.dialog;

import android.content.Context;
import android.view.View;

import com.daldatia.R;

/** Offers a new version: update, or later. */
public class YSAutoupdateDialog extends YSDialog {
    public YSAutoupdateDialog(Context context) {
        super(context);
        mSure.setText(R.string.ys_update_now);
        mCancel.setText(R.string.ys_update_later);
    }

    /** A forced update: the dialog cannot be put off. */
    public void setdissVisibility() {
        mCancel.setVisibility(View.GONE);
        setCancelable(false);
    }
}
