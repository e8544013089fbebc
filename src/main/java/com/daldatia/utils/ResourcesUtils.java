package com.daldatia.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * The class screens' wording: with the meeting wording (type 1) a string is read from its
 * "_meeting" variant where one exists. The type is the one com.belbezo.tools.ResourcesUtils holds.
 */
public class ResourcesUtils extends com.belbezo.tools.ResourcesUtils {

    public static String getStrings(Context context, int resId) {
        Resources res = context.getResources();
        if (getResourcesType() == 1) {
            int meeting = res.getIdentifier(res.getResourceEntryName(resId) + "_meeting", "string",
                    res.getResourcePackageName(resId));
            if (meeting != 0) {
                return res.getString(meeting);
            }
        }
        return res.getString(resId);
    }
}
