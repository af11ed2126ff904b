/*
 * Converts JSON text to a string-keyed HashMap and back with a new Gson per call. The TypeToken
 * makes parsing return that HashMap type.
 */
package com.cydalin.smessage.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * json 工具类
 */
public class JsonUtil {
    public static HashMap<String, Object> parseToMap(String content) {
        return new Gson().fromJson(content, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    public static String toJsonString(HashMap<String, Object> map) {
        return new Gson().toJson(map);
    }
}
