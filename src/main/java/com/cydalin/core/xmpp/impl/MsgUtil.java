/*
 * getCloudMesgId reads bd.id from the JSON in its second argument, for example {"bd":{"id":"7"}}
 * gives "7", and returns an empty string when parsing fails.
 */
package com.cydalin.core.xmpp.impl;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgUtil {

	public static String getCloudMesgId(String contextBody, String cloudMsgId) {
		
		String msgId = "";
		
		try {
			JSONObject js = new JSONObject(cloudMsgId);
			JSONObject bd = js.getJSONObject("bd");
			msgId = bd.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgId;
	}
}
