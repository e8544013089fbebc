package com.daldatia.interfaces;

/** Result of the room-type check or of a join: 0 joined, else an error or check code. */
public interface JoinRoomCallBack {
    void callBack(int errorCode);
}
