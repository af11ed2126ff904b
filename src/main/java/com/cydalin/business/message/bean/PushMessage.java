package com.cydalin.business.message.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A message pushed by the cloud: id, frame type t ("ntc" notice, "ctm" custom), labels, create
 * and expire times and the extension map ex.
 */
public class PushMessage {

	public static final String TYPE_NOTICE = "ntc";
	public static final String TYPE_CUSTOM = "ctm";

	protected long id;
	protected String t;
	protected String[] label;
	protected long ct;
	protected long et;
	protected Map<String, String> ex;

	public long getId() {
		return id;
	}

	public String getT() {
		return t;
	}

	public String[] getLabel() {
		return label;
	}

	public long getCt() {
		return ct;
	}

	public long getEt() {
		return et;
	}

	public Map<String, String> getEx() {
		return ex;
	}

	/**
	 * Parses a pushed JSON message by its frame type: "ntc" gives a {@link NoticeMessage}, "ctm" a
	 * {@link MsgBoxMessage}. Another type, or text that is no JSON object, gives null.
	 */
	public static PushMessage fromJson(String json) {
		if (json == null) {
			return null;
		}
		String type;
		try {
			type = new JSONObject(json).optString("t");
		} catch (JSONException e) {
			return null;
		}
		if (TYPE_NOTICE.equals(type)) {
			return NoticeMessage.fromJson(json);
		} else if (TYPE_CUSTOM.equals(type)) {
			return MsgBoxMessage.fromJson(json);
		}
		return null;
	}
}
