// Stand-in for the room SDK (not available here): video statistics of a stream (the network label reads it).
package com.quavero.room;

public class YSVideoStatsReport {
    public long totalPackets;
    public int video_net_level;
}
