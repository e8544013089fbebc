package com.daldatia.manage;

/**
 * Per-room check state. The class screens reset it with the other room singletons when they close.
 */
public class RoomCheck {

    private static RoomCheck mInstance = null;

    public static RoomCheck getInstance() {
        synchronized (RoomCheck.class) {
            if (mInstance == null) {
                mInstance = new RoomCheck();
            }
            return mInstance;
        }
    }

    public void resetInstance() {
        mInstance = null;
    }
}
