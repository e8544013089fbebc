/*
 * Opens and closes the soft keyboard through the system InputMethodManager, either for a given
 * view or for whatever view has the focus in an activity, which ends up in hideKeyboard.
 */
package com.belbezo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    public static void showKeyboard(View view) {
        // The focus must come first, since the input method only shows a keyboard for the view
        // holding input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the window token, so any view attached to that window works, and flag 0
        // adds no condition.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard of whatever view has the focus in the activity.
     */
    public static void hideInputMethod(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view the decor view is used, as it carries the same window token.
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view);
    }
}
