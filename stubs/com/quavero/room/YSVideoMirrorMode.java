// Stand-in for the room SDK (not available here): local video mirror mode, used only in signatures.
package com.quavero.room;

public enum YSVideoMirrorMode {
}
