// Stand-in for the PDF viewer behind com.belbezo.pdfview (a third-party viewer, not served here).
package com.belbezo.pdfview.scroll;

/** A scroll handle beside the pages; the stand-in viewer shows none. */
public interface ScrollHandle {
}
