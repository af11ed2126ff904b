/*
 * Wraps org.json lookups and parsing, and Gson conversion between objects and JSON text, in static
 * helpers. The org.json helpers return defaults or null instead of throwing JSONException. The
 * last four methods forward to the Gson ones under other names.
 */
package com.cydalin.common.util;

import com.google.gson.Gson;

import com.cydalin.common.log.SpLogger;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * A null object yields null, not defValue; a missing key yields defValue.
	 */
	public static Object getOptObject(JSONObject obj, String key, Object defValue){
		if(null != obj){
			if(!obj.has(key)) return defValue;
			try {
				return obj.get(key);
			} catch (JSONException e2) {
				return defValue;
			}
		}
		return null;
	}
	
	public static int getOptInt(JSONObject object, String key, int defaultValue){
		if(null == object) return defaultValue;
		try {
			return object.getInt(key);
		} catch (JSONException e) {
		}
		return defaultValue;
	}

    public static JSONObject parseJsonObject(String content) {
        if(content == null)return null;
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            SpLogger.logError("JsonUtils","parse json obj error ！");
        }
        return  null;
    }

    /**
     * @param type like this : TypeToken<Map<String,List<TrackTitle1>>>(){}.getType()
     */
    public static <T> T fromJson2(String json, Type type) {
        // Gson's exceptions, such as a syntax error in json, are not caught here and reach the
        // caller.
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
    
    public static JSONObject toJsonObject(Object data) {
    	Gson gson = new Gson();
    	JSONObject jsonObject = null;
    	try {
			// Converts by way of a JSON string. Returns null when Gson's output is not a JSON
			// object, for example a list or a number.
			jsonObject = new JSONObject(gson.toJson(data));
		} catch (JSONException e) {
			SpLogger.logError(e.toString());
		}
    	return jsonObject;
    }

    public static String toJson2(Object src) {
        Gson gson = new Gson();
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Type type) {
        return fromJson2(json, type);
    }

    public static <T> T parseJson(String json, Type type) {
        return fromJson2(json, type);
    }

    public static String toJson(Object src) {
        return toJson2(src);
    }
}
