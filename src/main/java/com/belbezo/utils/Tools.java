package com.belbezo.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Small conversions shared by the whiteboard and the class screens.
 */
public class Tools {

    /**
     * True for Boolean true, the text "true" (any case) and the number 1.
     */
    public static boolean isTure(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    /**
     * The members of a JSON object text as a map; an empty or unparsable text gives an empty map.
     */
    public static HashMap<String, Object> toHashMap(String json) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            // no members
        }
        return map;
    }

    /**
     * "ch" for simplified Chinese, "tw" for traditional Chinese, otherwise the language code
     * (for example "en").
     */
    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            return traditional ? "tw" : "ch";
        }
        return locale.getLanguage();
    }
}
