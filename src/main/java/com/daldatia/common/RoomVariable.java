package com.daldatia.common;

/**
 * Values of the room being joined, filled by RoomClient.joinRoom: the web server's scheme, host and port for the room's
 * /ClientAPI calls, and the record path of a playback (empty for a live room). Also the two kick-out reasons.
 */
public class RoomVariable {
    public static final int Kickout_ChairmanKickout = 0;
    public static final int Kickout_Repeat = 1;

    public static String protocol = "http://";
    public static String host = "";
    public static int port = 80;
    public static String path = "";

    private static RoomVariable mInstance;

    public static synchronized RoomVariable getInstance() {
        if (mInstance == null) {
            mInstance = new RoomVariable();
        }
        return mInstance;
    }

    /** Forgets the room's values when the room is left. */
    public void resetRoomVariable() {
        protocol = "http://";
        host = "";
        port = 80;
        path = "";
    }

    public void resetInstance() {
        mInstance = null;
    }
}
