// Stand-in for the room SDK (not available here): logger settings handed to XlogUtil.
package com.quavero.room.bean;

public class LogInfo {
    public int filter;
    public boolean isOutPutLogcat;
    public String logFilePath;
}
