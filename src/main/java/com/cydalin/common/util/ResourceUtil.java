/*
 * Forwards color and string lookups to ResourceUtils, so both need ResourceUtils.init first.
 */
package com.cydalin.common.util;

public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getColor(int resId) {
        return ResourceUtils.getColor(resId);
    }

    public static String getString(int resId) {
        return ResourceUtils.getString(resId);
    }
}
