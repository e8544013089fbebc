package com.daldatia.interfaces;

/** Room events relayed to the login screen. */
public interface RoomNotify {
    void onKickOut(int reason);

    void onClassBegin(int roomType);

    void onClassDismiss(int roomType);
}
