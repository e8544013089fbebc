// Stand-in for the room SDK (not available here): audio statistics of a stream, no members are read.
package com.quavero.room;

public class YSAudioStatsReport {
}
