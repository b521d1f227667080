package com.garsadex.ssl;

import android.graphics.drawable.Drawable;

/**
 * Receives the graphic rand code to show.
 */
public interface RandCodeListener {
    void onShowRandCode(Drawable drawable);
}
