// Stand-in for the room SDK (not available here): connection statistics, opaque to the app.
package com.quavero.media.entity;

public class RtcStats {
}
