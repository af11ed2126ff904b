/*
 * Smack IQ for an XMPP ping in urn:xmpp:ping whose stanza id is fixed to "hb".
 */
package com.cydalin.core.xmpp.impl;

import org.jivesoftware.smack.packet.SimpleIQ;

public class HeatBeatIq extends SimpleIQ {

	public static final String ELEMENT = "ping";

	public static final String NAMESPACE = "urn:xmpp:ping";
	
	protected HeatBeatIq() {
		super(ELEMENT, NAMESPACE);
		setStanzaId("hb");
	}

}
