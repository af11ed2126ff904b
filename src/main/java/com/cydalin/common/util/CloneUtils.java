package com.cydalin.common.util;

import com.google.gson.Gson;

public final class CloneUtils {
    private static final Gson GSON = new Gson();

    private CloneUtils() {
    }

    /**
     * A deep copy made through JSON: fields that gson writes are copied, transient ones are not.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T src) {
        if (src == null) {
            return null;
        }
        return (T) GSON.fromJson(GSON.toJson(src), src.getClass());
    }
}
