package com.daldatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** An EditText that tells its listener when Back is pressed while it has the keyboard (which Back would just close). */
public class KeyBackObservableEditText extends EditText {
    private OnKeyBackListener mListener;

    public KeyBackObservableEditText(Context context) {
        super(context);
    }

    public KeyBackObservableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBackListener(OnKeyBackListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mListener != null) {
            mListener.onKeyBack();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnKeyBackListener {
        void onKeyBack();
    }
}
