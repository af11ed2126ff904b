/*
 * Keeps named JSON key-value stores. Each store is backed by a file called name plus ".json",
 * which is read when the store is built and written back only when save is called. getInstance
 * caches stores by name through soft references, so callers share one object until memory pressure
 * clears it; after that the file is read again and any unsaved changes are gone.
 * setApplicationContext must run before the first getInstance, because the constructor and save
 * reach files through that static context. Each store guards its JSONObject with its own lock.
 */
package com.cydalin.common.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.collection.ArrayMap;

public class JsonConfig {
    public final String fileName;

    private JSONObject config;
    private static Context appContext;
    private final Object lock = new Object();
    /**
     * Keys are store names without the ".json" suffix. The map is created on first use inside the
     * synchronized getInstance.
     */
    public static ArrayMap<String, SoftReference<JsonConfig>> sCache;

    /**
     * A missing file or invalid JSON leaves an empty object instead of null, so the getters and
     * putters can always use config.
     */
    private JsonConfig(String name) {
        this.fileName = name + ".json";

        synchronized (lock){
            String content = FileUtils.readFile(appContext, this.fileName);
            config = JsonUtils.parseJsonObject(content);
            if (config == null) {
                SpLogger.logWarn("JsonConfig", "no config"+this.fileName);
                config = new JSONObject();
            }
        }
    }

    public static void setApplicationContext(Application applicationContext){
        appContext = applicationContext;
    }

    /**
     * Synchronized on the class so two threads asking for the same name cannot both build a store
     * and read its file. A cleared soft reference falls through to building a fresh store, which
     * replaces the stale map entry.
     */
    public static synchronized JsonConfig getInstance(String name) {
        if(null == sCache) {
            sCache = new ArrayMap<>();
        }
        final SoftReference<JsonConfig> ref = sCache.get(name);
        if(ref != null) {
            final JsonConfig config = ref.get();
            if(config != null){
                return config;
            }
        }

        final JsonConfig config = new JsonConfig(name);
        final SoftReference<JsonConfig> value = new SoftReference<JsonConfig>(config);
        sCache.put(name, value);

        return config;
    }

    /**
     * Null or empty keys are silently ignored. Changes stay in memory until save is called.
     */
    public void putBoolean(String key, boolean value){
        if(TextUtils.isEmpty(key)){
            return;
        }
        synchronized (lock) {
            try {
                config.put(key, value);
            } catch (JSONException e) {
                SpLogger.logDebug("JsonConfig", "err in put-"+key+" in "+fileName);
            }
        }
    }

    /**
     * With org.json, putting a null value removes the key instead of storing null.
     */
    public void putString(String key, String value){
        if(TextUtils.isEmpty(key)){
            return;
        }
        synchronized (lock) {
            try {
                config.put(key, value);
            } catch (JSONException e) {
                SpLogger.logDebug("JsonConfig", "err in put-"+key+" in "+fileName);
            }
        }
    }

    public void putInt(String key, int value){
        if(TextUtils.isEmpty(key)){
            return;
        }
        synchronized (lock) {
            try {
                config.put(key, value);
            } catch (JSONException e) {
                SpLogger.logDebug("JsonConfig", "err in put-"+key+" in "+fileName);
            }
        }
    }

    public void putJsonObject(String key, JSONObject value){
        if(TextUtils.isEmpty(key)){
            return;
        }
        synchronized (lock) {
            try {
                config.put(key, value);
            } catch (JSONException e) {
                SpLogger.logDebug("JsonConfig", "err in put-" + key + " in " + fileName);
            }
        }
    }

    /**
     * Returns null for an empty or missing key. getString also turns non-string values into text:
     * a stored int 5 comes back as "5".
     */
    public String getString(String key){
        if(TextUtils.isEmpty(key)){
            return null;
        }
        synchronized (lock) {
            try {
                return config.getString(key);
            } catch (JSONException e) {
                SpLogger.logDebug("JsonConfig", "err in put-" + key + " in " + fileName);
            }
        }
        return null;
    }

    /**
     * The default is returned for an empty key, a missing key, or a value that cannot be read as a
     * boolean.
     */
    public boolean getBoolean(String key, boolean defaultValue){
        if(TextUtils.isEmpty(key)){
            return defaultValue;
        }
        synchronized (lock) {
            try {
                return config.getBoolean(key);
            } catch (JSONException e) {
                SpLogger.logDebug("JsonConfig", "err in put-" + key + " in " + fileName);
            }
        }
        return defaultValue;
    }

    /**
     * Serialises while holding the lock, so a concurrent put cannot change the object during
     * toString.
     */
    public void save(){
        synchronized (lock) {
            FileUtils.writeFile(appContext, fileName, config.toString());
        }
    }

    /**
     * A number that is not an integer is truncated by getInt: a stored 2.9 comes back as 2.
     */
    public int getInt(String key, int defaultValue){
        if(TextUtils.isEmpty(key)){
            return defaultValue;
        }
        synchronized (lock) {
            try {
                return config.getInt(key);
            } catch (JSONException e) {
                SpLogger.logDebug("JsonConfig", "err in put-" + key + " in " + fileName);
            }
        }
        return defaultValue;
    }

    public JSONObject getJsonObject(String key){
        if(TextUtils.isEmpty(key)){
            return null;
        }
        synchronized (lock) {
            try {
                return config.getJSONObject(key);
            } catch (JSONException e) {
                SpLogger.logDebug("JsonConfig", "err in put-" + key + " in " + fileName);
            }
        }
        return null;
    }

    /**
     * Empties only the copy in memory; the file keeps its content until save is called.
     */
    public void clear(){
        synchronized (lock) {
            config = new JSONObject();
        }
    }
}
