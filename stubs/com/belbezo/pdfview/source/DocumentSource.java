// Stand-in for the PDF viewer behind com.belbezo.pdfview (a third-party viewer, not served here).
package com.belbezo.pdfview.source;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

/** Where a PDF comes from; pdfium opens it. */
public interface DocumentSource {

    PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException;

    /** The file, for the viewer's own reading when pdfium cannot run. */
    File getFile();
}
