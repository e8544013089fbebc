// Stand-in for the WebRTC layer of the room SDK (not available here): camera list; it keeps the orientation set for the camera.
package com.yswebrtc;

public class CameraEnumerationAndroid {
    public static int cameraOrientation;

    public static void setCameraOrientation(int degrees) {
        cameraOrientation = degrees;
    }
}
