// Stand-in for the room SDK (not available here): video size and frame rate, used only in signatures.
package com.quavero.room;

public class VideoProfile {
}
