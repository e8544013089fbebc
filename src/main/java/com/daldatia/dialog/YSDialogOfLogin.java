package com.daldatia.dialog;

import android.content.Context;
import android.view.View;

/** A message with an OK button. */
public class YSDialogOfLogin extends YSDialog {
    public YSDialogOfLogin(Context context) {
        super(context);
        mCancel.setVisibility(View.GONE);
    }
}
