package com.belbezo.interfaces;

import android.graphics.PointF;

/**
 * A stroke drawn by peerId has ended at point (in the paint pad's pixels).
 */
public interface PaintPadActionUp {
    void drawActionUp(PointF point, String peerId);
}
