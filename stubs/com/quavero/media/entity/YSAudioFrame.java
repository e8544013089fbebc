// Stand-in for the room SDK (not available here): a raw audio frame, opaque to the app.
package com.quavero.media.entity;

public class YSAudioFrame {
}
