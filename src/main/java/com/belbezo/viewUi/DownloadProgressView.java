/*
 * Builds in code a vertical, centred overlay on a translucent black background, holding a label, a
 * horizontal progress bar running from 0 to 100, and a skip button. Callers push progress through
 * setProgress, which writes both the label text and the bar. A tap on the button goes to the
 * JumpOverClieck given to setJumpOverClieck and is dropped while none is set.
 */
package com.belbezo.viewUi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbezo.R;

/**
 * The courseware preload bar: what is being done with its percentage, a progress bar and a
 * button to skip the wait.
 */
public class DownloadProgressView extends LinearLayout {

    private final TextView mLabel;
    private final ProgressBar mProgressBar;
    private JumpOverClieck mJumpOverClieck;

    public interface JumpOverClieck {
        void jumpover();
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // ARGB colour: black with alpha 0xCC, that is 204 of 255.
        setBackgroundColor(0xCC000000);
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        addView(mLabel);
        // The horizontal style attribute gives a determinate bar, whereas the default ProgressBar
        // style is a spinner that shows no progress value.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Makes the progress value a percentage.
        mProgressBar.setMax(100);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView jumpOver = new TextView(context);
        jumpOver.setText(R.string.ys_download_jump_over);
        jumpOver.setTextColor(Color.WHITE);
        jumpOver.setBackgroundColor(0xFF1E88E5);
        // Padding is in raw pixels, not dp.
        jumpOver.setPadding(24, 8, 24, 8);
        jumpOver.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mJumpOverClieck != null) {
                    mJumpOverClieck.jumpover();
                }
            }
        });
        addView(jumpOver);
    }

    public void setJumpOverClieck(JumpOverClieck jumpOverClieck) {
        this.mJumpOverClieck = jumpOverClieck;
    }

    public void setProgress(String label, int progress) {
        // Example: setProgress("Loading", 42) shows "Loading 42%" and fills the bar to 42 of 100.
        // The bar clamps values outside 0 to 100, but the label shows them as given.
        mLabel.setText(label + " " + progress + "%");
        mProgressBar.setProgress(progress);
    }
}
