// Stand-in for the room SDK (not available here): the SDK's logger settings; this stand-in keeps them and writes no log file.
package com.quavero.utils;

import com.quavero.room.bean.LogInfo;

public class XlogUtil {
    public static LogInfo info;

    public static void initXlog(LogInfo logInfo) {
        info = logInfo;
    }
}
