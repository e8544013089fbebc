// Stand-in for the room SDK (not available here): camera rotation in degrees.
package com.quavero.room.bean;

public enum YSVideoRotation {
    ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    private final int value;

    YSVideoRotation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
