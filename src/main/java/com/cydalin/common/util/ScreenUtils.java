package com.cydalin.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp/px conversion. Sizes "scaled" by GetScreenScaleSize are given for a screen
 * 320 dp wide and grow with the real screen width.
 */
public final class ScreenUtils {
    /** Width in dp of the screen the scaled sizes were designed for. */
    public static final float DESIGN_WIDTH_DP = 320f;

    private static DisplayMetrics metrics;
    /** Screen size in pixels, set by init. */
    public static int screenWidth;
    public static int screenHeight;

    private ScreenUtils() {
    }

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private static DisplayMetrics metrics() {
        return metrics != null ? metrics : Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Pixels for a size of the 320 dp design: size * screen width / 320.
     */
    public static int GetScreenScaleSize(int size) {
        int shortSide = Math.min(metrics().widthPixels, metrics().heightPixels);
        return (int) (size * shortSide / DESIGN_WIDTH_DP + 0.5f);
    }

    public static int dip2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int px2dip(float px) {
        return (int) (px / metrics().density + 0.5f);
    }
}
