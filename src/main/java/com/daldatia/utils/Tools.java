package com.daldatia.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.daldatia.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** Whether a media file of this type is a video (mp4, webm) rather than audio. */
    public static boolean isMp4(String filetype) {
        return "mp4".equalsIgnoreCase(filetype) || "webm".equalsIgnoreCase(filetype);
    }

    /** Seconds as "mm:ss" (the minutes go past 59). */
    public static String getCurrentmmss(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Seconds as "HH:mm:ss". */
    public static String secToTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** A room message's data as JSON (a JSON text, a map or a JSONObject); null when it is not JSON. */
    public static JSONObject getJsonObject(Object object) {
        if (object instanceof JSONObject || object instanceof Map) {
            return objectToJsonObject(object);
        }
        try {
            return new JSONObject(String.valueOf(object));
        } catch (JSONException e) {
            return null;
        }
    }

    /** A room time (epoch seconds) as "HH:mm" here. */
    public static String getCurrentTimeHHmm(long ts) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(ts * 1000));
    }

    /** The chat text with each face "[em_N]" shown as its picture (assets face/em_N.png); empty for none. */
    public static CharSequence getFaceMixed(Context context, String text) {
        SpannableStringBuilder mixed = new SpannableStringBuilder(text == null ? "" : text);
        int size = context.getResources().getDimensionPixelSize(R.dimen.dp_20);
        Matcher matcher = Pattern.compile("\\[em_(\\d)\\]").matcher(mixed);
        while (matcher.find()) {
            try (InputStream is = context.getAssets().open("face/em_" + matcher.group(1) + ".png")) {
                Drawable face = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(is));
                face.setBounds(0, 0, size, size);
                mixed.setSpan(new ImageSpan(face), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mixed;
    }
}
