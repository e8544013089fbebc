package com.daldatia.view.yswidget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.listener.OnYSWidgetClickListener;

/**
 * One entry of the tools popup: a labelled button for a type code, acting on the peer it was built
 * for. A press does the entry's own work, then tells the listener the type (the class screens act
 * on some codes themselves and close the popup). build() may run more than once on the same entry.
 */
public abstract class YSWidget extends TextView implements View.OnClickListener {

    protected int mType;
    protected String mPeerId;
    private OnYSWidgetClickListener mListener;

    public YSWidget(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(context.getResources().getColor(R.color.white));
        setBackgroundResource(R.drawable.ys_selector_widget_bg);
        setOnClickListener(this);
    }

    public void setType(int type) {
        mType = type;
    }

    public void setPeerId(String peerId) {
        mPeerId = peerId;
    }

    public void setOnYSWidgetClickListener(OnYSWidgetClickListener listener) {
        mListener = listener;
    }

    /** Shows the label, and for a toggle its state, from the type and the peer. */
    public abstract void build();

    /** The entry's own work, before the listener hears of the press. */
    protected abstract void doAction();

    @Override
    public void onClick(View v) {
        doAction();
        if (mListener != null) mListener.onWidgetClick(mType);
    }
}
