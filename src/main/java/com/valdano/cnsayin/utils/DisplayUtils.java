/*
 * Reads the current width in pixels of the activity's default display by filling a fresh
 * DisplayMetrics through the window manager. The value follows the current rotation.
 */
package com.valdano.cnsayin.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Display measurements.
 */
public class DisplayUtils {

    /**
     * The display width in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
