package com.daldatia.interfaces;

/**
 * Receives the text that Translate made of the row at position. It is called on the UI thread.
 */
public interface TranslateCallback {
    void onResult(int position, String result);
}
