package com.cydalin.common.json;

import android.util.Log;

import com.google.gson.Gson;

/**
 * Root of the gson-backed JSON beans: toJson writes getGsonableObject(), fromJson reads a new
 * instance of the runtime class. A failed parse gives null.
 */
public class JsonBase {
    protected static final Gson GSON = new Gson();

    /**
     * The object that is written as JSON; subclasses may hand out a field instead of themselves.
     */
    public Object getGsonableObject() {
        return this;
    }

    /**
     * An anonymous subclass (a request made in place) is written as its nearest named class,
     * since gson writes anonymous classes as null.
     */
    public String toJson() {
        Object obj = getGsonableObject();
        if (obj != this) {
            return GSON.toJson(obj);
        }
        Class<?> type = getClass();
        while (type.isAnonymousClass() || type.isLocalClass()) {
            type = type.getSuperclass();
        }
        return GSON.toJson(this, type);
    }

    public JsonBase fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, this.getClass());
        } catch (Exception e) {
            Log.e("JsonBase", "parse " + getClass().getSimpleName() + " err: " + e);
            return null;
        }
    }
}
