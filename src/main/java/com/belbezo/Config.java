package com.belbezo;

/**
 * Whiteboard settings. The test switches load the board page from a developer's machine and force
 * plain http on port 80; they stay off.
 */
public class Config {

    public static boolean isWhiteBoardTest = false;
    public static boolean isWhiteVideoBoardTest = false;

    /**
     * The colours of the drawing tools' palettes, "#RRGGBB".
     */
    public static String[] mColor = {
            "#000000", "#FFFFFF", "#E53935", "#FB8C00", "#FDD835", "#43A047",
            "#00ACC1", "#1E88E5", "#3949AB", "#8E24AA", "#D81B60", "#6D4C41"
    };
}
