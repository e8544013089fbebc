/*
 * Shows download progress in a dialog that cannot be cancelled and has both buttons hidden.
 * updateProgress turns a done count and a total into a whole percent that sets both the bar and
 * the message.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.daldatia.R;

/** Progress of the update's download. */
public class YSDownloadDialog extends YSDialog {
    private final ProgressBar mProgress;

    public YSDownloadDialog(Context context) {
        super(context);
        mProgress = findViewById(R.id.ys_dialog_progress);
        mProgress.setVisibility(View.VISIBLE);
        mSure.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        setCancelable(false);
        // Starts the bar and message at 0 percent before any progress arrives.
        updateProgress(0, 0);
    }

    public void updateProgress(long current, long total) {
        // Multiplying before dividing keeps the precision in long arithmetic: 512 of 2048 gives
        // 51200 / 2048 = 25. A total of zero or less shows 0 instead of dividing.
        int percent = total > 0 ? (int) (current * 100 / total) : 0;
        mProgress.setProgress(percent);
        setMessage(getContext().getString(R.string.ys_downloading, percent));
    }
}
