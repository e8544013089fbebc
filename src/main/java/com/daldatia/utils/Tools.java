package com.daldatia.utils;

import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/** Small helpers of the class screens. */
public class Tools {

    /** Puts the caret after the text. */
    public static void editTextSelectionEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /** A room message's data as JSON: a JSON text, a map or a JSONObject; an empty object for anything else. */
    public static JSONObject objectToJsonObject(Object object) {
        if (object instanceof JSONObject) {
            return (JSONObject) object;
        }
        if (object instanceof Map) {
            return new JSONObject((Map) object);
        }
        if (object instanceof String) {
            try {
                return new JSONObject((String) object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /** A flag as the room hands it over: Boolean true, "true" or a non-zero number. */
    public static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return "true".equals(String.valueOf(value));
    }

    /** Seconds as "mm:ss" (the minutes go past 59). */
    public static String getCurrentmmss(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Seconds as "HH:mm:ss". */
    public static String secToTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
