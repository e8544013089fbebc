// Stand-in for the room SDK (not available here): state of a remote audio stream.
package com.quavero.media.entity;

public enum YS_AUDIO_STATE {
}
