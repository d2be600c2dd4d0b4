package com.ixvivel.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read once from the first context.
 */
public final class ScreenInfo {

    private static ScreenInfo instance;

    public int width;
    public int height;
    public int screenWidth;

    private ScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Always equal to width.
        screenWidth = width;
    }

    public static synchronized ScreenInfo getInstance(Context context) {
        if (instance == null) {
            // Later calls return these first values whatever context they pass, and the
            // application context keeps no activity alive.
            instance = new ScreenInfo(context.getApplicationContext());
        }
        return instance;
    }
}
