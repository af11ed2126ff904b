/*
 * Gives static access to the app's resources through a context saved once by init. Lookups go
 * through ctx(), which throws IllegalStateException until init has run. getContext instead returns
 * null then, and NetworkStateUtils and NetworkUtils.getNetType check for that null.
 * getAttrResourceId uses the caller's context, not the saved one. The many alias methods forward
 * to getString, getColor or getDimensionPixelSize.
 */
package com.cydalin.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Reads the app's resources through the application context given to init.
 */
public final class ResourceUtils {
    private static Context appContext;

    private ResourceUtils() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // The given context is kept only when it has no application context.
        appContext = app != null ? app : context;
    }

    public static Context getContext() {
        return appContext;
    }

    private static Context ctx() {
        if (appContext == null) {
            // This fails early with a clear message instead of a NullPointerException deeper in a
            // resource call.
            throw new IllegalStateException("ResourceUtils.init has not been called");
        }
        return appContext;
    }

    private static Resources res() {
        return ctx().getResources();
    }

    public static String getString(int resId) {
        return res().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        // The args fill the format placeholders of the string resource; for example, "%1$d items"
        // with 3 gives "3 items".
        return res().getString(resId, args);
    }

    public static String getResourcesString(int resId) {
        return getString(resId);
    }

    public static String getResourcesString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getFormatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String format(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String[] getStringArray(int resId) {
        return res().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return ctx().getColor(resId);
    }

    public static int getResourcesColor(int resId) {
        return getColor(resId);
    }

    public static float getDimension(int resId) {
        // getDimension returns the unrounded pixel value as a float. getDimensionPixelSize rounds
        // it and turns any non-zero size into at least one pixel.
        return res().getDimension(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return res().getDimensionPixelSize(resId);
    }

    public static int getDimen(int resId) {
        return getDimensionPixelSize(resId);
    }

    public static int getDimenPixelSize(int resId) {
        return getDimensionPixelSize(resId);
    }

    public static int getDimensionPixels(int resId) {
        return getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ctx().getDrawable(resId);
    }

    /**
     * The resource id that the theme of the given context sets for attr, or 0 when it sets none.
     */
    public static int getAttrResourceId(Context context, int attr) {
        // The attribute is resolved against the given context's theme, so an activity with its own
        // theme can give a different id than the application does.
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            // Index 0 is used because the array holds only attr; 0 is the fallback when the theme
            // leaves it unset.
            return a.getResourceId(0, 0);
        } finally {
            // Recycling in finally returns the TypedArray to its pool even when the lookup throws.
            a.recycle();
        }
    }
}
