package com.daldatia.utils;

import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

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
}
