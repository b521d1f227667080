// Stand-in for the Suwell OFD reader SDK's view: it is not a renderer. It opens an OFD package (a
// zip; pages are its Doc_N/Pages/Page_N/ entries, any other file counts as one page), shows the
// current page number, keeps per-page pen strokes drawn by touch in write mode (removed in eraser
// mode), and saves a copy of the file with the strokes added as the entry "Annotations.json".
package com.suwell.ofd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class OfdReaderView extends View {
    public static final int MODE_READ = 0;
    public static final int MODE_WRITE = 1;
    public static final int MODE_ERASER = 2;
    private static final Pattern PAGE = Pattern.compile("Pages/Page_(\\d+)/");

    private String path;
    private int pageCount = 0;
    private int currentPage = 0;
    private int mode = MODE_READ;
    private final Map<Integer, List<List<float[]>>> strokes = new HashMap<>();
    private List<float[]> currentStroke;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OfdReaderView(Context context) {
        super(context);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(40);
        penPaint.setColor(Color.RED);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeWidth(4);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * @return false when the file does not exist
     */
    public boolean open(String filePath) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            return false;
        }
        path = filePath;
        Set<String> pages = new HashSet<>();
        try (ZipFile zip = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                Matcher m = PAGE.matcher(entries.nextElement().getName());
                if (m.find()) {
                    pages.add(m.group(0));
                }
            }
        } catch (Exception e) {
            // not a package: one page
        }
        pageCount = Math.max(1, pages.size());
        currentPage = 0;
        strokes.clear();
        postInvalidate();
        return true;
    }

    public String getPath() {
        return path;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean gotoPage(int page) {
        if (page < 0 || page >= pageCount) {
            return false;
        }
        currentPage = page;
        postInvalidate();
        return true;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public List<List<float[]>> getStrokes(int page) {
        List<List<float[]>> list = strokes.get(page);
        return list == null ? new ArrayList<List<float[]>>() : list;
    }

    public void addStroke(int page, List<float[]> stroke) {
        List<List<float[]>> list = strokes.get(page);
        if (list == null) {
            list = new ArrayList<>();
            strokes.put(page, list);
        }
        list.add(stroke);
        postInvalidate();
    }

    public void clearPage() {
        strokes.remove(currentPage);
        postInvalidate();
    }

    /**
     * Removes the strokes of the current page that pass within 20 px of (x, y).
     */
    public void erase(float x, float y) {
        List<List<float[]>> list = strokes.get(currentPage);
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            for (float[] p : list.get(i)) {
                if (Math.abs(p[0] - x) < 20 && Math.abs(p[1] - y) < 20) {
                    list.remove(i);
                    break;
                }
            }
        }
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_WRITE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                currentStroke = new ArrayList<>();
                addStroke(currentPage, currentStroke);
            }
            if (currentStroke != null) {
                currentStroke.add(new float[]{event.getX(), event.getY()});
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                currentStroke = null;
            }
            invalidate();
            return true;
        } else if (mode == MODE_ERASER) {
            erase(event.getX(), event.getY());
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path != null) {
            canvas.drawText((currentPage + 1) + " / " + pageCount, 40, 80, textPaint);
        }
        for (List<float[]> stroke : getStrokes(currentPage)) {
            Path p = new Path();
            for (int i = 0; i < stroke.size(); i++) {
                if (i == 0) {
                    p.moveTo(stroke.get(i)[0], stroke.get(i)[1]);
                } else {
                    p.lineTo(stroke.get(i)[0], stroke.get(i)[1]);
                }
            }
            canvas.drawPath(p, penPaint);
        }
    }

    /**
     * Writes the opened file with the strokes to savePath (may be the opened path).
     */
    public boolean save(String savePath) {
        if (path == null) {
            return false;
        }
        try {
            File src = new File(path);
            File tmp = new File(savePath + ".tmp");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
                boolean copied = false;
                try (ZipFile zip = new ZipFile(src)) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        if ("Annotations.json".equals(entry.getName())) {
                            continue;
                        }
                        out.putNextEntry(new ZipEntry(entry.getName()));
                        copy(zip.getInputStream(entry), out);
                        out.closeEntry();
                    }
                    copied = true;
                } catch (Exception notZip) {
                    // the original goes in as one entry
                }
                if (!copied) {
                    out.putNextEntry(new ZipEntry(src.getName()));
                    copy(new FileInputStream(src), out);
                    out.closeEntry();
                }
                out.putNextEntry(new ZipEntry("Annotations.json"));
                out.write(annotationsJson().getBytes("UTF-8"));
                out.closeEntry();
            }
            File dest = new File(savePath);
            return (!dest.exists() || dest.delete()) && tmp.renameTo(dest);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private String annotationsJson() {
        StringBuilder sb = new StringBuilder("{");
        boolean firstPage = true;
        for (Map.Entry<Integer, List<List<float[]>>> page : strokes.entrySet()) {
            if (!firstPage) sb.append(',');
            firstPage = false;
            sb.append('"').append(page.getKey()).append("\":[");
            for (int s = 0; s < page.getValue().size(); s++) {
                if (s > 0) sb.append(',');
                sb.append('[');
                List<float[]> stroke = page.getValue().get(s);
                for (int i = 0; i < stroke.size(); i++) {
                    if (i > 0) sb.append(',');
                    sb.append('[').append(stroke.get(i)[0]).append(',').append(stroke.get(i)[1]).append(']');
                }
                sb.append(']');
            }
            sb.append(']');
        }
        return sb.append('}').toString();
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws java.io.IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
