package com.belbezo.interfaces;

/**
 * The box on the board that shows the text being typed with the text tool.
 */
public interface EditTextInputControl {

    /** Opens the box at (x, y) of the paint pad, with the text size in pixels and the colour. */
    void showTextInput(float x, float y, int textSize, int color);

    void changeTextInput(String text);

    void removeEditText();
}
