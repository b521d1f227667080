package com.ue.box.module.suwell.util;

import android.content.Context;

public class SuwellWrapper {
    public void open(String filePath) {

    }

    /**
     * Static, so it can be called with only a Context and no instance.
     */
    public static void register(Context context) {

    }

    public void previousPage() {
    }

    public void nextPage() {
    }

    public void clear() {
    }

    public void save() {
    }

    public void eraser() {
    }

    public void write() {
    }
}
