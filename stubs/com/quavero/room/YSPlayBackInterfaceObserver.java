// Stand-in for the room SDK (not available here): the playback observer, a room observer that also
// hears the recording's length, its clock and its end.
package com.quavero.room;

public interface YSPlayBackInterfaceObserver extends YSRoomInterfaceObserver {
    void onPlayBackDuration(long startTime, long endTime);

    void onPlayBackUpdateTime(long time);

    void onPlayBackEnd();

    void onPlayBackClearAll();
}
