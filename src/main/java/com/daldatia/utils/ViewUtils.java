package com.daldatia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/** View helpers. */
public class ViewUtils {

    /**
     * Puts a picture beside a text view's text at its own size.
     *
     * @param side 0 left, 1 top, 2 right, 3 bottom
     */
    public static void setDrawable(Context context, TextView textView, int side, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Drawable[] drawables = new Drawable[4];
        drawables[side] = drawable;
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
