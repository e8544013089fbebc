package com.daldatia.common;

/**
 * Build-wide settings: the web server every /ClientAPI call goes to, the version sent with the update check and the
 * crash-report server. The web server's host is the system property "webserver" (this machine when unset).
 */
public class BuildVars {
    /** Scheme put before the web server's host and before a relative update address. */
    public static final String AUTO_UPDATE_HEADER = "http://";
    /** Version sent to /ClientAPI/getupdateinfo; the manifest's versionName. */
    public static final String versions = "1.0.0";
    /** HockeySDK app id (32 hex digits) under which crash reports are filed. */
    public static final String HOCKEY_APP_HASH = "7a3c1e5b9d2f4a6c8e0b1d3f5a7c9e2b";
    /** Base address HockeySDK posts crash reports to (api/2/apps/{id}/crashes/ on the web server). */
    public static final String CRASH_URL = AUTO_UPDATE_HEADER + getWebServer() + "/";

    /** The web server's host name, without scheme or port. */
    public static String getWebServer() {
        return System.getProperty("webserver", "127.0.0.1");
    }

    /** Where a flower sent to the teacher in a live class is counted. */
    public static String getSendflowersServer() {
        return AUTO_UPDATE_HEADER + getWebServer() + ":80/ClientAPI/sendflowers";
    }

    /** Where a student signs in to the teacher's roll call in a live class. */
    public static String getSignInServer() {
        return AUTO_UPDATE_HEADER + getWebServer() + ":80/ClientAPI/signin";
    }
}
