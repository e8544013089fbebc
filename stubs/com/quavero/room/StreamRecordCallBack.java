// Stand-in for the room SDK (not available here): stream recording callback, used only in signatures.
package com.quavero.room;

public interface StreamRecordCallBack {
}
