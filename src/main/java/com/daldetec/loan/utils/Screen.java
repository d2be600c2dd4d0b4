package com.daldetec.loan.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Screen {

    /**
     * This is 0 until initialize runs. It holds the display width in pixels at that call and
     * changes only when initialize is called again.
     */
    public static int mScreenWidth;

    public static void initialize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
    }
}
