// Stand-in for the PDF viewer behind com.belbezo.pdfview (a third-party viewer, not served here).
package com.belbezo.pdfview.listener;

/** The document is open; nbPages is its number of pages. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
