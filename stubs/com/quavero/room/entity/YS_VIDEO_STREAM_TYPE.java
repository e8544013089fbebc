// Stand-in for the room SDK (not available here): big or small stream of a dual-stream video.
package com.quavero.room.entity;

public enum YS_VIDEO_STREAM_TYPE {
}
