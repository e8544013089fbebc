package com.zenlanex;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belbezo.utils.SPUtils;

/** Helpers of the login screen. */
public class LoginTool {

    /** The app's version name. */
    public static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Keeps the room number and nickname for the next start. */
    public static void saveLoginInfo(Context context, String roomNumber, String nick) {
        SPUtils.put(context, "RoomNuberAndNick", "RoomNumber", roomNumber);
        SPUtils.put(context, "RoomNuberAndNick", "Nick", nick);
    }

    /** Whether the text has a Chinese character. */
    public static boolean isContainChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }
}
