/*
 * Builds outgoing chat Messages addressed to SClient's default device place name, each tagged with
 * a MessageParam extension whose cmd tells the receiver how to handle it. The sender address is
 * the caller's name plus the default service name with a /client resource. createSendCmd makes its
 * own thread id, while the other builders use the thread passed in.
 */
package com.cydalin.core.xmpp.impl;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Stanza;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCreateor {
	
	private String host = SClient.DEFAULT_SERVICENAME;
	private String TO = SClient.DEFAULT_DEVICEPLACENAME;
	private String FROM_SUFFIX = SClient.DEFAULT_SERVICENAME + "/client";
	

	private String getFrom(String from) {
		// For example, from "u1" gives "u1@" followed by SClient.DEFAULT_SERVICENAME and
		// "/client".
		return from+"@" + FROM_SUFFIX;
	}
	
	private String getJID(String empty) {
		return empty + "@" + host;
	}
	
	
	public Stanza createHearBeat() {
		return new HeatBeatMessage();
	}
	
	public Message createSendCmd(String devId, boolean isOff, String body, String from) {
		
		Message message = new Message();
		// The thread is "x" followed by the current millisecond count, so two commands built in
		// the same millisecond share a thread id.
		message.setThread("x"+System.currentTimeMillis());
		message.setFrom(getFrom(from));
		message.setTo(TO);
		message.setType(Type.chat);
		message.setBody(body);
		
		MessageParam param = new MessageParam("deliver");
		// The device id and offline flag travel in the extension, not the body, which is passed
		// through unchanged.
		param.setOffline(isOff);
		param.setDevId(devId);
		
		message.addExtension(param);
		return message;
	}
	
	public Message createUpdateBind(String thread, String body, String from) {
		
		Message message = new Message();
		message.setThread(thread);
		message.setFrom(getFrom(from));
		message.setTo(TO);
		message.setType(Type.chat);
		message.setBody(body);
		message.addExtension(new MessageParam("update_bind_device"));
		return message;
	}
	
	public Message createQueryStatus(String thread, String ids, String from) {
		
		Message message = new Message();
		message.setThread(thread);
		message.setFrom(getFrom(from));
		message.setTo(TO);
		message.setType(Type.chat);
		JSONObject bodyJ = new JSONObject();
		JSONArray idsJ;
		try {
			// ids must be JSON array text: "[\"a\",\"b\"]" gives the body {"ids":["a","b"]}. If
			// parsing fails, the body stays unset but the message is still returned with its
			// extension.
			idsJ = new JSONArray(ids);
			bodyJ.put("ids", idsJ);
			message.setBody(bodyJ.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		message.addExtension(new MessageParam("query_status"));
		return message;
	}
	
	public Message createValidShare(String thread, String devId, String expireTime, String token, String from) {
		
		Message message = new Message();
		message.setThread(thread);
		message.setFrom(getFrom(from));
		message.setTo(TO);
		message.setType(Type.chat);
		
		JSONObject bodyJ = new JSONObject();
		try {
			// The body holds only expireTime and token; devId goes into the extension below.
			bodyJ.put("expireTime", expireTime);
			bodyJ.put("token", token);
			message.setBody(bodyJ.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		MessageParam extension = new MessageParam("valid_share_perm");
		extension.setDevId(devId);
		
		message.addExtension(extension);
		return message;
	}
	
}
