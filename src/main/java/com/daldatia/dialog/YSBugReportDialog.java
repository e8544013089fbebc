package com.daldatia.dialog;

import android.content.Context;
import android.view.View;

/** Tells that the last crash was reported; OK closes it. */
public class YSBugReportDialog extends YSDialog {
    public YSBugReportDialog(Context context) {
        super(context);
        mCancel.setVisibility(View.GONE);
    }
}
