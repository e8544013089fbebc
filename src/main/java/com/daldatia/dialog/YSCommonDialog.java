package com.daldatia.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.daldatia.R;
import com.belbezo.utils.SPUtils;

/**
 * The night eye-protection reminder: a message, a "don't remind me again" box (kept in the EyeData preferences), a
 * dismiss button and a sure button, each with the given text.
 */
public class YSCommonDialog extends YSDialog {
    public YSCommonDialog(final Context context, String noRemind, String message, String leftText, String rightText) {
        super(context);
        CheckBox check = findViewById(R.id.ys_dialog_check);
        check.setVisibility(View.VISIBLE);
        check.setText(noRemind);
        setMessage(message);
        mCancel.setText(leftText);
        mSure.setText(rightText);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                SPUtils.put(context, "EyeData", "SaveRemind", isChecked);
            }
        });
    }
}
