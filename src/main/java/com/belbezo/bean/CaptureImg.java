package com.belbezo.bean;

import android.graphics.Bitmap;

/**
 * A captured picture of a shared screen that ScreenPaint draws under its strokes.
 */
public class CaptureImg {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
