/*
 * Smack StanzaListener that turns incoming chat Messages into event objects for an
 * SClient.IXmppEventListener. processStanza ignores stanzas that are not Messages. It reads the
 * ez1719:x:param extension into a MessageParam and dispatches on its cmd to one process method.
 * That method builds an XMsgEvent, XPushEvent, XStatEvent or XDevShareInf from the thread, body,
 * device id and recipient's local part, then hands it to the listener. A Message whose cmd matches
 * none of the six names is logged and dropped without an event.
 */
package com.cydalin.core.xmpp.impl;

import com.cydalin.common.util.Logger;
import com.cydalin.core.xmpp.bean.XDevShareInf;
import com.cydalin.core.xmpp.bean.XEvent;
import com.cydalin.core.xmpp.bean.XMsgEvent;
import com.cydalin.core.xmpp.bean.XPushEvent;
import com.cydalin.core.xmpp.bean.XStatEvent;

import org.eclipse.californium.core.network.serialization.DataParser;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceive implements StanzaListener {
	
	private static final String TAG = "MessageReceive";
	SClient.IXmppEventListener listerner;
	private final int DEFAULT_VERSION = 3;
	private final int DEFAULT_HEAD = 0;
	private final String KEY_STATUS = "status";
	
	public MessageReceive(SClient.IXmppEventListener listerner) {
		this.listerner = listerner;
	}

	private void processDeliver(Message message, String devId, String body) {
		String thread = message.getThread();
		// The user name is the local part of the recipient JID: "u1@host/res" gives "u1".
		String usrname = message.getTo().getLocalpartOrNull().toString();
		XMsgEvent event = new XMsgEvent(XEvent.TYPE_DELIVER, thread, body, devId, usrname, DEFAULT_HEAD, DEFAULT_VERSION);
		listerner.onListener(event);
	}
	
	private void processMsgPush(Message message, String devId, String content) {
		
		String usrname = message.getTo().getLocalpartOrNull().toString();
		XPushEvent event = new XPushEvent();
		event.usrname = usrname;
		event.event_type = XEvent.TYPE_PUSH_NOTIFY;
		event.from = DEFAULT_HEAD;
		event.thread_id = message.getThread();
		event.content = content;
		listerner.onListener(event);
		
	}
	
	private void processNotifyStatus(Message message, String devId, String content) {
		try {
			// The body must be a JSON object with an integer status: {"status":1} gives status 1.
			// If parsing fails or status is missing, the exception is printed and no event is
			// sent.
			JSONObject jo = new JSONObject(content);
			int status = jo.getInt(KEY_STATUS);
			XStatEvent xDev = new XStatEvent();
			xDev.event_type= XEvent.TYPE_NOTIFY_STATUS;
			xDev.status = status;
			xDev.devId = devId;
			listerner.onListener(xDev);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void processQueryStatus(Message message, String devId, String content) {
		String thread = message.getThread();
		String usrname = message.getTo().getLocalpartOrNull().toString();
		XMsgEvent event = new XMsgEvent(XEvent.TYPE_QUERY_STATUS, thread, content, devId, usrname, DEFAULT_HEAD, DEFAULT_VERSION);
		listerner.onListener(event);
	}
	
	private void processUpdateBind(Message message, String devId, String content) {
		String usrname = message.getTo().getLocalpartOrNull().toString();
		XMsgEvent event = new XMsgEvent(XEvent.TYPE_UPDATE_BIND, message.getThread(), content, devId, usrname, DEFAULT_HEAD, DEFAULT_VERSION);
		listerner.onListener(event);
	}
	
	private void processValidShare(Message message, String devId, String content) {
		try {
			// This reads message.getBody() directly, which is the same text processStanza passes
			// in as content.
			JSONObject jo = new JSONObject(message.getBody());
			int status = jo.getInt(KEY_STATUS);
			XDevShareInf xDev = new XDevShareInf(devId, status);
			listerner.onListener(xDev);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	public void parseCoap(String coap) {
		// Decodes the Base64 text to bytes and lets Californium's DataParser parse it as a CoAP
		// request, response or empty message, according to what the header reports.
		byte[] bytes = Base64.decode(coap);
		DataParser dp = new DataParser(bytes);
		if (dp.isRequest()) {
			dp.parseRequest();
		} else if(dp.isResponse()) {
			dp.parseResponse();
		} else {
			dp.parseEmptyMessage();
		}
	}
	
	@Override
	public void processStanza(Stanza packet) {
		if (packet instanceof Message) {
			Message message = (Message)packet;
			
			Logger.info(TAG, "receive packet: " + packet.toXML());
			
			// The ez1719:x:param extension is looked up by element name and namespace, the same
			// pair that MessageParam writes on outgoing messages.
			DefaultExtensionElement extension = (DefaultExtensionElement) message.getExtension(MessageParam.ELEMENTNAME, MessageParam.NAMESPACE);
			MessageParam param = new MessageParam(extension);
			String deviceId = param.getDevId();
			String context = message.getBody();

			// A msgpush child in the extension overrides cmd inside MessageParam, so such a
			// message reaches processMsgPush even when its cmd element names another command.
			if ("deliver".equals(param.getCmd())) {
				processDeliver(message, deviceId, context);
			} else if ("notify_status".equals(param.getCmd())) {
				processNotifyStatus(message, deviceId, context);
			} else if ("query_status".equals(param.getCmd())) {
				processQueryStatus(message, deviceId, context);
			} else if ("update_bind_device".equals(param.getCmd())) {
				processUpdateBind(message, deviceId, context);
			} else if ("valid_share_perm".equals(param.getCmd())) {
				processValidShare(message, deviceId, context);
			} else if ("msgpush".equals(param.getCmd())){
				processMsgPush(message, deviceId, context);
			}
		}
	}

}
