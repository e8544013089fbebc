package com.belbezo.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.belbezo.bean.CaptureImg;
import com.belbezo.interfaces.EditTextInputControl;

/**
 * A drawing layer over a shared screen: the layer below draws the screen's picture under the
 * strokes. Its strokes are those of the board "screen".
 */
public class ScreenPaint extends PaintPad {

    private Bitmap bitmap;

    public ScreenPaint(Context context) {
        super(context);
    }

    public void setEditTextInputControl(EditTextInputControl input) {
        setmEditTextInputControl(input);
    }

    public void initInputPop(Activity activity, View parentView) {
        initInputPop(activity);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    public void setCapture(CaptureImg capture) {
        setBitmap(capture.getBitmap());
    }

    @Override
    protected String pageKey() {
        return "screen";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isDrawShow() && bitmap != null) {
            canvas.drawBitmap(bitmap, null, new RectF(toX(0), toY(0), toX(1), toY(1)), null);
        }
        super.onDraw(canvas);
    }
}
