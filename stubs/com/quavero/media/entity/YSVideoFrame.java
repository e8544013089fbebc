// Stand-in for the room SDK (not available here): a raw video frame, opaque to the app.
package com.quavero.media.entity;

public class YSVideoFrame {
}
