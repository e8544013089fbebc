// Stand-in for the PDF viewer behind com.belbezo.pdfview (a third-party viewer, not served here).
package com.belbezo.pdfview.listener;

/** The first page has been drawn. */
public interface OnRenderListener {
    void onInitiallyRendered(int nbPages);
}
