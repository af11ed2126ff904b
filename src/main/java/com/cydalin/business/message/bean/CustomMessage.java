package com.cydalin.business.message.bean;

/**
 * A custom ("ctm") push message: an action name, with its content in the extension map.
 */
public class CustomMessage extends PushMessage {

	protected String act;

	public CustomMessage() {
		super();
	}

	public String getAct() {
		return act;
	}
}
