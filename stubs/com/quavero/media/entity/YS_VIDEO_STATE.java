// Stand-in for the room SDK (not available here): state of a remote video stream.
package com.quavero.media.entity;

public enum YS_VIDEO_STATE {
}
