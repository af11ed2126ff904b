/*
 * Models an upgrade check result. It holds a force flag, a type string and a list of VersionEntry
 * packages, each with version, description, checksum, path and file size. Both levels convert to
 * and from org.json objects and strings using the same field names. A JSONException is logged and
 * returned as null, or as an empty string from toString, so callers see no exception.
 */
package com.cydalin.spotmau.upgrade.bean;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {
    /**
     * One log tag shared by the outer class and VersionEntry.
     */
    static final String TAG = "VersionInfo";

    public boolean is_force;
    public String type;
    public List<VersionEntry> versions;

    /**
     * is_force and versions are required: if either is missing or has the wrong type, getBoolean
     * or getJSONArray throws. The error is logged and the whole result becomes null rather than
     * partially filled. type is optional and falls back to an empty string. For example,
     * {"is_force":true,"versions":[]} yields is_force true, type "" and an empty list.
     */
    public static VersionInfo fromJson(JSONObject json) {
        VersionInfo version = null;
        try {
            version = new VersionInfo();
            version.is_force = json.getBoolean("is_force");
            version.type = (String) JsonUtils.getOptObject(json,"type", "");
            JSONArray jsonArray = json.getJSONArray("versions");
            version.versions = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                VersionEntry entry = VersionEntry.fromJson((JSONObject) jsonArray.get(i));
                if (entry != null) {
                    version.versions.add(entry);
                }
            }
        } catch (JSONException e) {
            SpLogger.logError(TAG, e.toString());
            version = null;
        }
        return version;
    }

    /**
     * Text that is not valid JSON gives null. So does a valid object that fromJson rejects, so a
     * null result alone does not show which step failed.
     */
    public static VersionInfo fromString(String str) {
        try {
            JSONObject json = new JSONObject(str);
            return fromJson(json);
        } catch (JSONException e) {
            SpLogger.logError(TAG, e.toString());
        }
        return null;
    }

    @Override
    public String toString() {
        // An entry whose toJson returns null is left out of the array. A JSONException gives an
        // empty string, not null.
        try {
            JSONObject json = new JSONObject();
            json.put("is_force", is_force);
            json.put("type", type);
            JSONArray array = new JSONArray();
            for (VersionEntry entry : versions) {
                JSONObject obj = entry.toJson();
                if (obj != null) {
                    array.put(obj);
                }
            }
            json.put("versions", array);
            return json.toString();
        } catch (JSONException e) {
            SpLogger.logError(TAG, e.toString());
        }
        return "";
    }

    public static class VersionEntry {
        public String version;
        public String description;
        public String check_sum;
        public String path;
        public int file_size;

        /**
         * Every field is read through JsonUtils with a fallback instead of throwing. The fallback
         * is an empty string for the text fields and -1 for file_size, so an empty object still
         * produces an entry.
         */
        static public VersionEntry fromJson(JSONObject json) {
            VersionEntry version = new VersionEntry();
            version.version = (String) JsonUtils.getOptObject(json,"version", "");
            version.description = (String) JsonUtils.getOptObject(json,"description", "");
            version.check_sum = (String) JsonUtils.getOptObject(json,"check_sum", "");
            version.path = (String) JsonUtils.getOptObject(json,"path", "");
            version.file_size = JsonUtils.getOptInt(json,"file_size", -1);
            return version;
        }

        static public VersionEntry fromString(String str) {
            try {
                JSONObject json = new JSONObject(str);
                return fromJson(json);
            } catch (JSONException e) {
                SpLogger.logError(TAG, e.toString());
            }
            return null;
        }

        /**
         * org.json's put with a null value removes the key, so null fields are simply absent from
         * the output. On a JSONException this returns null; the outer toString skips such entries,
         * and this class's toString turns null into an empty string.
         */
        public JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("version", version);
                json.put("description", description);
                json.put("check_sum", check_sum);
                json.put("path", path);
                json.put("file_size", file_size);
                return json;
            } catch (JSONException e) {
                SpLogger.logError(TAG, e.toString());
            }
            return null;
        }

        @Override
        public String toString() {
            JSONObject json = toJson();
            if (json != null) {
                return json.toString();
            }
            return "";
        }
    }
}
