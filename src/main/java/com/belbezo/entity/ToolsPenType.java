package com.belbezo.entity;

/**
 * The pen's kinds: a free line, a translucent highlighter, a straight line and an arrow.
 */
public enum ToolsPenType {
    fountainPen, highlighter, line, arrow
}
