// Stand-in for the room SDK (not available here): kind of a rendered video stream.
package com.quavero.room.entity;

public enum YS_VIDEO_TYPE {
    VIDEO, MEDIA, SCREEN, FILE
}
