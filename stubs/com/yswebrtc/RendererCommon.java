// Stand-in for the WebRTC layer of the room SDK (not available here): renderer options.
package com.yswebrtc;

public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }

    public interface RendererEvents {
    }
}
