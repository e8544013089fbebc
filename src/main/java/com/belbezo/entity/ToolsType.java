package com.belbezo.entity;

/**
 * The whiteboard tool: defaule is the mouse (no drawing), font is the text tool, form the shapes.
 */
public enum ToolsType {
    defaule, pen, font, form, eraser
}
