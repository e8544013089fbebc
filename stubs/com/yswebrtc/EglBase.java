// Stand-in for the WebRTC layer of the room SDK (not available here): the GL context holder; this host draws with a Canvas and needs no GL.
package com.yswebrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    /** Frees the GL context on a device; here there is none to free. */
    public void release() {
    }
}
