// Stand-in for the PDF viewer behind com.belbezo.pdfview (a third-party viewer, not served here).
package com.belbezo.pdfview.listener;

/** The document could not be opened. */
public interface OnErrorListener {
    void onError(Throwable t);
}
