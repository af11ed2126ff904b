/*
 * Converts a Bundle into a JSONObject for request bodies, one key per Bundle entry: int[] and
 * String[] values are copied element by element into JSONArrays, and anything else is passed to
 * JSONObject.put unchanged.
 */
package com.cydalin.core.cloudapi;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:Bundle 转 json 工具
 */
public class ECloudApiUtils {
    public static JSONObject toJson(Bundle data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value instanceof int[]) {
                int[] array = (int[]) value;
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < array.length; i++) {
                    jsonArray.put(array[i]);
                }
                jsonObject.put(key, jsonArray);
            } else if (value instanceof String[]) {
                String[] array = (String[]) value;
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < array.length; i++) {
                    jsonArray.put(array[i]);
                }
                jsonObject.put(key, jsonArray);
            } else {
                // put throws JSONException for a NaN or infinite number, which the callers report
                // as a packing error; a null value removes the key.
                jsonObject.put(key, value);
            }
        }
        return jsonObject;
    }
}
