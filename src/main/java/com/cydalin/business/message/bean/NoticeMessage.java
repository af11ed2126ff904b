/*
 * Push message that carries a NoticeMsgBody in bd; fromJson builds one through JsonParser, and bd
 * stays null until parsing or setBd fills it.
 */
package com.cydalin.business.message.bean;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.util.JsonParser;

import java.lang.reflect.Type;

public class NoticeMessage extends PushMessage {
	
	private NoticeMsgBody bd;
	
	public NoticeMessage ( ){ 
		
	}	
	
	public NoticeMsgBody getBd() {
		return bd;
	}

	public void setBd(NoticeMsgBody bd) {
		this.bd = bd;
	}

	public static NoticeMessage fromJson(String jsonStr) {
		Type type = new TypeToken<NoticeMessage>() {}.getType();
		return (NoticeMessage) JsonParser.fromJson(jsonStr, type);
	}
	
 	
}
