package com.belbezo.bean;

/**
 * A room event held back until its receiver is ready: its notification id and arguments.
 */
public class RoomCacheMessage {

    private int key;
    private Object[] objects;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public Object[] getObjects() {
        return objects;
    }

    public void setObjects(Object... objects) {
        this.objects = objects;
    }
}
