package com.daldatia.bean;

/**
 * A "VideoDrag" from the room's history for a tile that doesn't exist yet: where it goes, as
 * fractions of the free space below the strip, and whether it is dragged out at all.
 */
public class MoveVideoInfo {
    public float top;
    public float left;
    public boolean isDrag;
}
