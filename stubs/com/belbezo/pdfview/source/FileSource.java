// Stand-in for the PDF viewer behind com.belbezo.pdfview (a third-party viewer, not served here).
package com.belbezo.pdfview.source;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** A PDF file. Without pdfium's native library (off a device) opening it fails with an IOException. */
public class FileSource implements DocumentSource {

    private final File file;

    public FileSource(File file) {
        this.file = file;
    }

    @Override
    public PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        try {
            return core.newDocument(bytes, password);
        } catch (UnsatisfiedLinkError e) {
            throw new IOException("pdfium's native library is not loaded", e);
        }
    }

    @Override
    public File getFile() {
        return file;
    }
}
