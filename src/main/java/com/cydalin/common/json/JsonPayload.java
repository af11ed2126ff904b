package com.cydalin.common.json;

import android.util.Log;

import java.nio.charset.StandardCharsets;

/**
 * JSON body of a message. rawData keeps the bytes as received; it is never written as JSON.
 */
public class JsonPayload extends JsonModel {
    public transient byte[] rawData;

    /**
     * Parses the UTF-8 bytes into a new instance of the runtime class, which keeps the bytes.
     * Null input or a failed parse gives null.
     */
    public JsonBase fromJson(byte[] json) {
        if (json == null) {
            return null;
        }
        JsonBase result = fromJson(new String(json, StandardCharsets.UTF_8));
        if (result instanceof JsonPayload) {
            ((JsonPayload) result).rawData = json;
        }
        return result;
    }

    @Override
    public JsonBase fromJson(String json) {
        JsonBase result = super.fromJson(json);
        if (result instanceof JsonPayload) {
            ((JsonPayload) result).rawData = null;
        }
        return result;
    }

    /**
     * The received text when there is one, else this object as JSON.
     */
    public String toJsonString() {
        if (rawData != null) {
            return new String(rawData, StandardCharsets.UTF_8);
        }
        return toJson();
    }

    /**
     * The received text, or null when no bytes were stored.
     */
    public String getPayloadString() {
        if (rawData == null) {
            Log.d("JsonPayload", "no raw payload");
            return null;
        }
        return new String(rawData, StandardCharsets.UTF_8);
    }
}
