package com.daldatia.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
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

    /** The size, {width, height}, a view takes unconstrained; it need not be attached. */
    public static int[] getViewSize(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /** Dims the whole activity window behind a popup; 1 is undimmed. */
    public static void setPopAlpha(Context context, float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /** The time a chronometer shows ("mm:ss" or "h:mm:ss") in seconds. */
    public static long getChronometerSeconds(Chronometer chronometer) {
        long seconds = 0;
        for (String part : chronometer.getText().toString().split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }
}
