/*
 * XMPP extension element x in namespace ez1719:x:param that carries a command name, an offline
 * flag and a device id. Outgoing messages fill it through the constructors and setters and
 * serialize it with toXML. Incoming ones are read back from Smack's DefaultExtensionElement
 * through the third constructor.
 */
package com.cydalin.core.xmpp.impl;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;

public class MessageParam implements ExtensionElement {
	
	public static final String ELEMENTNAME = "x";
	public static final String NAMESPACE = "ez1719:x:param";
	
	private final String KEY_OFFLINE = "offline";
	private final String KEY_CMD = "cmd";
	private final String KEY_DEVID = "dev_id";
	private final String KEY_MSGPUSH = "msgpush";
	
	private boolean offline;
	private String cmd;
	private String devId;
	
	public MessageParam() {
		super();
	}
	
	public MessageParam(String mType) {
		super();
		this.cmd = mType;
	}
	
	public MessageParam(DefaultExtensionElement element) {
		super();
		// offline is true whenever an offline child is present at all, whatever its text, which
		// matches the empty offline element that toXML writes.
		offline = element.getValue(KEY_OFFLINE) != null;
		cmd = element.getValue(KEY_CMD);
		devId = element.getValue(KEY_DEVID);
		// a msgpush element marks the message as a push, whatever cmd says
		if (element.getValue(KEY_MSGPUSH) != null) {
			cmd = KEY_MSGPUSH;
		}
	}
	
	public String getCmd() {
		return cmd;
	}
	
	public String getDevId() {
		return devId;
	}

	@Override
	public String getElementName() {
		return ELEMENTNAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}
	
	public boolean isOffline() {
		return offline;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}
	
	@Override
	public String toString() {
		return toXML();
	}
	
	@Override
	public String toXML() {
		
		// Example: new MessageParam("deliver") with offline true and devId "d1" yields <x
		// xmlns="ez1719:x:param"><ver>3</ver><cmd>deliver</cmd><offline/><dev_id>d1</dev_id></x>.
		StringBuilder builder = new StringBuilder();
		builder.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
		// Version 3 is always written, whatever the fields hold.
		builder.append("<ver>").append(3).append("</ver>");
		// A null cmd is appended by StringBuilder as the text "null".
		builder.append("<cmd>").append(cmd).append("</cmd>");
		if (isOffline()) {
			builder.append("<").append(KEY_OFFLINE).append("/>");
		}
	
		// dev_id is written only when set; the offline element is omitted when the flag is false.
		if (getDevId() != null) {
			builder.append("<").append(KEY_DEVID).append(">").append(getDevId()).append("</").append(KEY_DEVID).append(">");
		}
		
		builder.append("</").append(getElementName()).append(">");
		return builder.toString();
	}

}
