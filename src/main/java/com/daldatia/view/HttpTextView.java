package com.daldatia.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A chat text whose web addresses can be tapped. The text's own spans (the faces) stay.
 */
public class HttpTextView extends TextView {

    public HttpTextView(Context context) {
        super(context);
    }

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrlText(CharSequence text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Linkify.addLinks(ssb, Linkify.WEB_URLS);
        setText(ssb);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
