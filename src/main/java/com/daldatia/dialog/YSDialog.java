package com.daldatia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.daldatia.R;

/**
 * Base of the app's dialogs: a message with a sure and a dismiss button (layout ys_dialog; each dialog shows the
 * parts it needs). The sure button closes the dialog and hands its answer to the listener.
 */
public abstract class YSDialog extends Dialog {
    protected TextView mMessage;
    protected Button mSure;
    protected Button mCancel;
    private OnYSDialogListener mListener;

    public YSDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ys_dialog);
        mMessage = findViewById(R.id.ys_dialog_msg);
        mSure = findViewById(R.id.ys_dialog_sure);
        mCancel = findViewById(R.id.ys_dialog_cancel);
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String response = getResponse();
                dismiss();
                if (mListener != null) {
                    mListener.onSureClick(response);
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** What the sure button hands to the listener. */
    protected String getResponse() {
        return "";
    }

    public YSDialog setMessage(String message) {
        mMessage.setText(message);
        return this;
    }

    public void setListener(OnYSDialogListener listener) {
        mListener = listener;
    }

    public void canceledOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    public interface OnYSDialogListener {
        void onSureClick(String response);
    }
}
