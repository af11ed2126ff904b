/*
 * Holds an upgrade response: a force flag, two type strings and a list of Version entries.
 * fromString parses text into a JSONObject and fromJson reads it. The result is null when the text
 * is not JSON or when is_force or versions is missing. toString writes the same shape back out.
 * Version does the same for one entry, with toJson building the object that the outer toString
 * collects.
 */
package com.cydalin.business.upgrade.bean;

import com.cydalin.common.util.JsonParser;
import com.cydalin.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {

	static final String TAG = "VersionInfo";

	public boolean is_force;
	public String upgrade_type;
	public String type;
	public List<Version> versions;

	public static VersionInfo fromJson(JSONObject json) {
		VersionInfo versionInfo = null;
		int length = 0;
		try {
			versionInfo = new VersionInfo();

			// is_force and versions are read with the throwing getters, so either one missing
			// sends the parse to the catch and a null result. type and upgrade_type are read with
			// "" as their fallback.
			versionInfo.is_force = json.getBoolean("is_force");
			versionInfo.type = (String) JsonParser.optValue(json, "type", "");
			versionInfo.upgrade_type = (String) JsonParser.optValue(json, "upgrade_type", "");

			JSONArray versionArray = json.getJSONArray("versions");
			versionInfo.versions = new ArrayList<Version>();
			length = versionArray.length();
			for (int i = 0; i < length; i++) {
				Version version = Version.fromJson((JSONObject) versionArray.get(i));
				if (version != null) {
					versionInfo.versions.add(version);
				}
			}
		} catch (JSONException e) {
			Logger.error(TAG, e.toString());
			versionInfo = null;
		}

		return versionInfo;
	}

	public static VersionInfo fromString(String data) {
		VersionInfo versionInfo = null;
		try {
			versionInfo = fromJson(new JSONObject(data));
		} catch (JSONException e) {
			Logger.error(TAG, e.toString());
			versionInfo = null;
		}

		return versionInfo;
	}

	@Override
	public String toString() {
		String str = "";
		try {
			JSONObject json = new JSONObject();
			json.put("is_force", is_force);
			// org.json drops a key when put is given null, so null type strings are left out of
			// the output rather than written as null.
			json.put("type", type);
			json.put("upgrade_type", upgrade_type);

			JSONArray versionArray = new JSONArray();
			for (Version version : versions) {
				JSONObject versionObj = version.toJson();
				if (versionObj != null) {
					versionArray.put(versionObj);
				}
			}
			json.put("versions", versionArray);

			str = json.toString();
		} catch (JSONException e) {
			Logger.error(TAG, e.toString());
			str = "";
		}

		return str;
	}

	public static class Version {
		public String new_version;
		public String url;
		public String check_sum;
		public String description;
		public String file_size;

		public static Version fromJson(JSONObject json) {
			Version version = new Version();

			// Only these four fields are read, each with "" as fallback. file_size stays null
			// after parsing, so toJson then leaves it out.
			version.new_version = (String) JsonParser.optValue(json, "new_version", "");
			version.url = (String) JsonParser.optValue(json, "url", "");
			version.check_sum = (String) JsonParser.optValue(json, "check_sum", "");
			version.description = (String) JsonParser.optValue(json, "description", "");

			return version;
		}

		public static Version fromString(String data) {
			Version version = null;
			try {
				version = fromJson(new JSONObject(data));
			} catch (JSONException e) {
				Logger.error("VersionInfo", e.toString());
				version = null;
			}

			return version;
		}

		public JSONObject toJson() {
			JSONObject json = null;
			try {
				json = new JSONObject();
				json.put("new_version", new_version);
				json.put("url", url);
				json.put("check_sum", check_sum);
				json.put("description", description);
				json.put("file_size", file_size);
			} catch (JSONException e) {
				Logger.error("VersionInfo", e.toString());
				json = null;
			}

			return json;
		}

		@Override
		public String toString() {
			JSONObject jsonObject = toJson();
			return jsonObject != null ? jsonObject.toString() : "";
		}
	}
}
