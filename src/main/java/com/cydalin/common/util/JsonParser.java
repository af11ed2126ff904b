package com.cydalin.common.util;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Gson parsing; see also JsonUtils.
 */
public final class JsonParser {
    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    /**
     * The object read from json as the given type, or null for null input or a parse failure.
     */
    public static <T> T fromJson(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Logger.e("JsonParser", "fromJson " + type + ": " + e);
            return null;
        }
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static JSONObject toJsonObject(Object obj) {
        return JsonUtils.toJsonObject(obj);
    }

    /**
     * The value at key, or defValue when json is null or has no such key.
     */
    public static Object optValue(JSONObject json, String key, Object defValue) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defValue;
        }
        return json.opt(key);
    }
}
