package com.belbezo.interfaces;

/**
 * What the board page reports through JSWhitePadInterface.
 */
public interface IWBCallback {

    /** The page has loaded. */
    void onPageFinished();

    /** The page has preloaded the default document (its answer to preLoadingFile). */
    void documentPreloadingEnd();
}
