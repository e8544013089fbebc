package com.belbezo.tools;

/**
 * Holds which wording the screens use: 0 for a class (room types 3 and 4), 1 for a meeting (room
 * type 6). com.daldatia.utils.ResourcesUtils picks its strings by it.
 */
public class ResourcesUtils {

    private static int resourcesType = 0;

    public static void setResourcesType(int type) {
        resourcesType = type;
    }

    public static int getResourcesType() {
        return resourcesType;
    }
}
