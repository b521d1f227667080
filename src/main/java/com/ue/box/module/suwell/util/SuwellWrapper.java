/*
 * Wraps one OfdReaderView so callers can open a file, step through pages, switch between write and
 * eraser modes, clear and save without checking for a view themselves. Only the container
 * constructor creates the view. With the no-argument constructor every action is skipped, and open
 * only records the path. The path kept by open is the one save writes back to.
 */
package com.ue.box.module.suwell.util;

import android.content.Context;
import android.view.ViewGroup;

import com.suwell.ofd.OfdReaderView;

public class SuwellWrapper {
    /**
     * Null when built with the no-argument constructor, so every method below checks it before
     * use.
     */
    private OfdReaderView readerView;
    private String filePath;

    public SuwellWrapper() {
    }

    /**
     * Puts the reader view into container, which must be done on the UI thread.
     */
    public SuwellWrapper(ViewGroup container) {
        readerView = new OfdReaderView(container.getContext());
        container.addView(readerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public OfdReaderView getReaderView() {
        return readerView;
    }

    public void open(String filePath) {
        // Recorded for save, which writes back to this same path.
        this.filePath = filePath;
        if (readerView != null) {
            readerView.open(filePath);
        }
    }

    public static void register(Context context) {

    }

    public void previousPage() {
        if (readerView != null) {
            // No range check is done here; the current page index minus one goes straight to
            // gotoPage.
            readerView.gotoPage(readerView.getCurrentPage() - 1);
        }
    }

    public void nextPage() {
        if (readerView != null) {
            readerView.gotoPage(readerView.getCurrentPage() + 1);
        }
    }

    public void clear() {
        if (readerView != null) {
            readerView.clearPage();
        }
    }

    public void save() {
        // Needs both a view and a path from an earlier open, so before open this does nothing.
        if (readerView != null && filePath != null) {
            readerView.save(filePath);
        }
    }

    public void eraser() {
        if (readerView != null) {
            readerView.setMode(OfdReaderView.MODE_ERASER);
        }
    }

    public void write() {
        if (readerView != null) {
            readerView.setMode(OfdReaderView.MODE_WRITE);
        }
    }
}
