// Stand-in for the room SDK (not available here): sound file progress callback, used only in signatures.
package com.quavero.room;

public interface Progress {
}
