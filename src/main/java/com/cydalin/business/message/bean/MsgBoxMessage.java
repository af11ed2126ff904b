/*
 * Reads message box fields from the inherited ex lookup by fixed keys, returning an empty string
 * only when ex itself is null.
 */
package com.cydalin.business.message.bean;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.util.JsonParser;

import java.lang.reflect.Type;

public class MsgBoxMessage extends CustomMessage {
	public static final String KEY_BD_ID = "id";
	public static final String KEY_GO = "go";
	public static final String KEY_TEXT = "text";
	public static final String KEY_TITLE = "title";
	public MsgBoxMessage() {
		super();
	}

	public static MsgBoxMessage fromJson(String jsonStr) {
		Type type = new TypeToken<MsgBoxMessage>() {
		}.getType();
		return (MsgBoxMessage) JsonParser.fromJson(jsonStr, type);
	}
	public String getBd_Id() {
		return ex != null ? ex.get(KEY_BD_ID) :"";
	}
	public String getGo() {
		return ex != null ? ex.get(KEY_GO) :"";
	}
	
	public String getGo_V(){
		// Two-step lookup: the value stored under go is used as the key, e.g. go "device" reads
		// the "device" entry of ex.
		return ex !=null ? ex.get(getGo()):"";
	}
	
	public String getText() {
		return ex != null ? ex.get(KEY_TEXT) :"";
	}
	public String getTitle() {
		return ex != null ? ex.get(KEY_TITLE) : "";
	}

}
