/*
 * Converts dp to pixels, rounding to the nearest pixel. The density comes from the value cached by
 * init, or from the system display before init has run; init also records screen size and status
 * bar height.
 */
package com.cydalin.common.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixel conversion; without a context the system display metrics are used.
 */
public final class DensityUtils {
    /**
     * -1 means not set yet; density() falls back to the system display while this is not positive.
     */
    private static float density = -1f;
    /** Screen size and status bar height in pixels, set by init. */
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;

    private DensityUtils() {
    }

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Looks up the platform's status_bar_height dimension by name; id 0 means it was not
        // found, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static float density() {
        return density > 0 ? density : Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density() + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    /**
     * Reads the given context's density on each call and ignores the cached value.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
