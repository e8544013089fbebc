// Stand-in for the room SDK (not available here): camera rotation in degrees.
package com.quavero.room.bean;

public enum YSVideoRotation {
    ;

    private final int value;

    YSVideoRotation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
