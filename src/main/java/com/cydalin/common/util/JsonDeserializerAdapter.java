/*
 * A gson deserializer that builds the SparseArray one entry at a time and has the context read
 * each value as valueClass. Gson uses it only for the SparseArray type it is registered for. Input
 * that is not a JSON object, null included, gives an empty array rather than an error.
 */
package com.cydalin.common.util;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads a SparseArray whose values are of one class. It takes the form gson writes for a
 * SparseArray ({"mKeys":[..],"mValues":[..],"mSize":n}; removed entries, written as {}, are
 * skipped) and a plain object keyed by the numbers ({"3":{..}}).
 */
public class JsonDeserializerAdapter<T> implements JsonDeserializer<SparseArray<T>> {
    private final Class<T> valueClass;

    public JsonDeserializerAdapter(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    @Override
    public SparseArray<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        SparseArray<T> out = new SparseArray<>();
        if (json == null || !json.isJsonObject()) {
            return out;
        }
        JsonObject obj = json.getAsJsonObject();
        // This form is chosen when both arrays are present; mSize limits how many leading slots
        // count, because the arrays can hold unused slots past it.
        if (obj.has("mKeys") && obj.has("mValues")) {
            JsonArray keys = obj.getAsJsonArray("mKeys");
            JsonArray values = obj.getAsJsonArray("mValues");
            int size = obj.has("mSize") ? obj.get("mSize").getAsInt() : keys.size();
            // Capping by both array lengths keeps i in range: mSize 5 with 3 keys and 4 values
            // reads 3 entries.
            size = Math.min(size, Math.min(keys.size(), values.size()));
            for (int i = 0; i < size; i++) {
                JsonElement value = values.get(i);
                if (isEntry(value)) {
                    // Each key is read as an int; a later duplicate key replaces the earlier entry
                    // through put.
                    out.put(keys.get(i).getAsInt(), context.<T>deserialize(value, valueClass));
                }
            }
            return out;
        }
        // Fallback form: each member name must parse as an int, and one that does not aborts the
        // whole read with JsonParseException.
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            try {
                int key = Integer.parseInt(e.getKey());
                if (isEntry(e.getValue())) {
                    out.put(key, context.<T>deserialize(e.getValue(), valueClass));
                }
            } catch (NumberFormatException ex) {
                throw new JsonParseException("not a number key: " + e.getKey(), ex);
            }
        }
        return out;
    }

    private static boolean isEntry(JsonElement value) {
        // Null and an empty object both count as absent, so an empty value object is dropped in
        // the keyed form too.
        return value != null && !value.isJsonNull()
                && !(value.isJsonObject() && value.getAsJsonObject().size() == 0);
    }
}
