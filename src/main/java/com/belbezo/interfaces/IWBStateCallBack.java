package com.belbezo.interfaces;

/**
 * What the whiteboard tells the screen that hosts it.
 */
public interface IWBStateCallBack {

    /** The document list or the current document changed. */
    void onRoomDocChange();

    /** The page bar asked for full screen (true) or back (false). */
    void onWhiteBoradZoom(boolean isZoom);

    /** The page's view state: scale, irregular (width / height) and page numbers, as JSON text. */
    void documentInfor(String stateJson);

    /** Courseware preload progress 0-100; state 1 downloading, 2 unzipping. */
    void onDownloadProgress(int progress, int state);

    /** Show (true) or hide the preload progress. */
    void hideDownload(boolean show);
}
