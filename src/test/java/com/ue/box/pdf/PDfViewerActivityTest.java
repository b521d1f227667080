/*
 * Tests PDfViewerActivity under Robolectric, with the Pdfium shadow in place of the platform's PDF
 * processor class. The helper open writes the given text to report.pdf and builds the screen with
 * the filePath and title extras. The shadow counts the pages in that file and reports a fixed page
 * size. One test pages through a two-page file and checks the page index at both ends; the other
 * feeds a non-PDF and expects the failure toast.
 */
package com.ue.box.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import com.ue.box.Bench;
import com.ue.box.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The PDF viewer screen as WPSPlugin's PDFViewer action opens it (extras filePath, title). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PDfViewerActivityTest.Pdfium.class)
public class PDfViewerActivityTest {

    /** Plays the platform's native PDF engine, which the JVM lacks: counts the page objects, draws nothing. */
    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    public static class Pdfium {
        /**
         * Set in create and read back by getNumPages.
         */
        private int pages;

        @Implementation
        protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
            // ISO-8859-1 maps each byte to one char, so the regex can run over any bytes without
            // decoding errors.
            String pdf = new String(Bench.read(new FileInputStream(input.getFileDescriptor())), StandardCharsets.ISO_8859_1);
            // The lookahead keeps "/Type/Pages" out of the count: in the first test's file it
            // matches the two "/Type /Page" objects and skips the one "/Type/Pages", so pages is
            // 2.
            for (Matcher m = Pattern.compile("/Type\\s*/Page(?![a-z])").matcher(pdf); m.find(); ) pages++;
            // The count runs before the header check; for a file that does not start with "%PDF",
            // create throws, and the viewer reports a failed open.
            if (!pdf.startsWith("%PDF")) throw new IOException("not a PDF");
        }

        @Implementation
        protected int getNumPages() { return pages; }

        /**
         * Every page reports 200 by 300.
         */
        @Implementation
        protected int getPageWidth(int page) { return 200; }

        @Implementation
        protected int getPageHeight(int page) { return 300; }

        /**
         * Render, retain and release do nothing, so no bitmap content is checked.
         */
        @Implementation
        protected void renderPage(int page, Bitmap b, Rect clip, Matrix m, RenderParams p, boolean form) { }

        @Implementation
        protected void retainPage(int page) { }

        @Implementation
        protected void releasePage(int page) { }

        @Implementation
        protected void ensurePdfDestroyed() { }
    }

    private static PDfViewerActivity open(String content) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        try (FileOutputStream o = new FileOutputStream(f)) {
            // Written as ISO-8859-1 so each char becomes one byte, matching how create reads it
            // back.
            o.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return Robolectric.buildActivity(PDfViewerActivity.class,
                new Intent().putExtra("filePath", f.getPath()).putExtra("title", "report.pdf")).setup().get();
    }

    @Test
    public void showsTitleAndPagesThroughTheFile() throws Exception {
        PDfViewerActivity screen = open("%PDF-1.4\n1 0 obj<</Type/Pages/Kids[2 0 R 3 0 R]/Count 2>>endobj\n"
                + "2 0 obj<</Type /Page/Parent 1 0 R>>endobj\n3 0 obj<</Type /Page/Parent 1 0 R>>endobj\n%%EOF\n");
        TextView index = screen.findViewById(R.id.pdf_page_index);
        assertEquals("report.pdf", ((TextView) screen.findViewById(R.id.pdf_title)).getText().toString());
        // The index shows the current page, counted from 1, over the total.
        assertEquals("1/2", index.getText().toString());
        screen.findViewById(R.id.pdf_next).performClick();
        assertEquals("2/2", index.getText().toString());
        screen.findViewById(R.id.pdf_next).performClick();
        // Next on the last page stays on it.
        assertEquals("2/2", index.getText().toString());
        screen.findViewById(R.id.pdf_previous).performClick();
        assertEquals("1/2", index.getText().toString());
        screen.findViewById(R.id.pdf_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFileThatIsNoPdfIsReported() throws Exception {
        PDfViewerActivity screen = open("<html>error page</html>");
        assertEquals(screen.getString(R.string.core_pdf_open_fail), ShadowToast.getTextOfLatestToast());
        // After a failed open the index stays empty.
        assertEquals("", ((TextView) screen.findViewById(R.id.pdf_page_index)).getText().toString());
    }
}
