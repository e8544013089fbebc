package com.daldatia.interfaces;

/**
 * Receives the text that Translate made of the request numbered position. It is called on the UI
 * thread.
 */
public interface TranslateCallback {
    void onResult(int position, String result);
}
