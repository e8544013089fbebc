// Stand-in for the WebRTC layer of the room SDK (not available here): the video surface. It shows
// the last frame handed to renderFrame, a plain colour with a label, and passes it to a waiting
// frame listener once (as a frame grab does).
package com.yswebrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class SurfaceViewRenderer extends SurfaceView {
    private final List<EglRenderer.FrameListener> frameListeners = new ArrayList<>();
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private Bitmap frame;

    public SurfaceViewRenderer(Context context) {
        this(context, null);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        invalidate();
    }

    /**
     * The scale is ignored here, so each listener gets the frame at full size; WebRTC's renderer
     * scales the grabbed frame by it.
     */
    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        frameListeners.add(listener);
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        frameListeners.remove(listener);
    }

    public Bitmap getFrame() {
        return frame;
    }

    /** Shows a plain frame (colour and label); called on any thread. Null clears the surface. */
    public void renderFrame(final int width, final int height, final int color, final String label) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (label == null) {
                    frame = null;
                } else {
                    frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(frame);
                    canvas.drawColor(color);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(height / 8f);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, width / 2f, height / 2f, paint);
                    List<EglRenderer.FrameListener> listeners = new ArrayList<>(frameListeners);
                    frameListeners.clear();
                    for (EglRenderer.FrameListener listener : listeners) {
                        listener.onFrame(frame.copy(Bitmap.Config.ARGB_8888, false));
                    }
                }
                invalidate();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (frame == null) {
            return;
        }
        float scale = scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL
                ? Math.max(getWidth() / (float) frame.getWidth(), getHeight() / (float) frame.getHeight())
                : Math.min(getWidth() / (float) frame.getWidth(), getHeight() / (float) frame.getHeight());
        int w = (int) (frame.getWidth() * scale), h = (int) (frame.getHeight() * scale);
        int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        canvas.drawBitmap(frame, null, new Rect(left, top, left + w, top + h), null);
    }

    public void release() {
        frame = null;
        frameListeners.clear();
    }
}
