// Stand-in for the PDF viewer behind com.belbezo.pdfview (a third-party viewer under a renamed
// package, not served here): it shows one page of a PDF, fitted to the view, with pdfium
// (com.github.barteksc:pdfium-android) doing the work. Where pdfium's native library is missing
// (off a device) it reads the page count and the page's shape from the file and draws a plain page.
// Swipe, double tap, spacing, antialiasing, annotations and the scroll handle are taken and ignored.
package com.belbezo.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belbezo.pdfview.listener.OnErrorListener;
import com.belbezo.pdfview.listener.OnLoadCompleteListener;
import com.belbezo.pdfview.listener.OnRenderListener;
import com.belbezo.pdfview.scroll.ScrollHandle;
import com.belbezo.pdfview.source.DocumentSource;
import com.belbezo.pdfview.source.FileSource;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private Bitmap pageBitmap;
    private float pageRatio;
    private int pageCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(new FileSource(file));
    }

    /** Frees the page drawn. */
    public void recycle() {
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        pageRatio = 0;
        pageCount = 0;
        invalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    private void load(Configurator c) {
        recycle();
        try {
            try {
                PdfiumCore core = new PdfiumCore(getContext());
                PdfDocument document = c.source.createDocument(getContext(), core, c.password);
                pageCount = core.getPageCount(document);
                core.openPage(document, c.defaultPage);
                Size size = core.getPageSize(document, c.defaultPage);
                pageRatio = size.getWidth() / (float) size.getHeight();
                pageBitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
                core.renderPageBitmap(document, pageBitmap, c.defaultPage, 0, 0, size.getWidth(), size.getHeight(), c.annotations);
                core.closeDocument(document);
            } catch (IOException e) {
                if (!(e.getCause() instanceof UnsatisfiedLinkError)) {
                    throw e;
                }
                readPages(c.source.getFile());
            }
            if (c.defaultPage >= pageCount) {
                throw new IOException("no page " + c.defaultPage + " in " + pageCount);
            }
        } catch (IOException e) {
            recycle();
            if (c.onError != null) {
                c.onError.onError(e);
            }
            return;
        }
        invalidate();
        if (c.onLoad != null) {
            c.onLoad.loadComplete(pageCount);
        }
        if (c.onRender != null) {
            c.onRender.onInitiallyRendered(pageCount);
        }
    }

    /** The page count (the largest /Count of the page tree) and the first page's /MediaBox shape. */
    private void readPages(File file) throws IOException {
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException(file + " is not a PDF");
        }
        Matcher count = Pattern.compile("/Count\\s+(\\d+)").matcher(pdf);
        while (count.find()) {
            pageCount = Math.max(pageCount, Integer.parseInt(count.group(1)));
        }
        String number = "\\s*(-?[\\d.]+)";
        Matcher box = Pattern.compile("/MediaBox\\s*\\[" + number + number + number + number).matcher(pdf);
        pageRatio = box.find() ? (Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)))
                / (Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))) : 595f / 842;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageRatio <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float w = getWidth(), h = getHeight();
        if (w / h > pageRatio) {
            w = h * pageRatio;
        } else {
            h = w / pageRatio;
        }
        RectF page = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        if (pageBitmap != null) {
            canvas.drawBitmap(pageBitmap, null, page, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(page, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawRect(page, paint);
        }
    }

    /** The options of a load, then load(). */
    public class Configurator {
        private final DocumentSource source;
        private int defaultPage;
        private String password;
        private boolean annotations;
        private OnLoadCompleteListener onLoad;
        private OnRenderListener onRender;
        private OnErrorListener onError;

        private Configurator(DocumentSource source) {
            this.source = source;
        }

        public DocumentSource getDocumentSource() {
            return source;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoad = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            this.onRender = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onError = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            this.annotations = enable;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator fitEachPage(boolean fit) {
            return this;
        }

        /**
         * Runs the whole load on the calling thread, so onLoad and onRender, or onError, have
         * already been called when this returns; the library's viewer decodes in a background task
         * and calls its listeners later.
         */
        public void load() {
            PDFView.this.load(this);
        }
    }
}
