// Stand-in for the WebRTC layer of the room SDK (not available here): the renderer's frame listener type.
package com.yswebrtc;

import android.graphics.Bitmap;

public class EglRenderer {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
