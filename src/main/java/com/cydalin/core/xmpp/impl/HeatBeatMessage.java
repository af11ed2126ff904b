/*
 * Stanza whose XML is a fixed ping IQ with id "hb", so every send writes identical heartbeat text.
 */
package com.cydalin.core.xmpp.impl;

import org.jivesoftware.smack.packet.Stanza;

public class HeatBeatMessage extends Stanza {

	private final String heatStr = "<iq id='hb' type='get'><ping xmlns='urn:xmpp:ping'/></iq>";
	
	public HeatBeatMessage() {
		super();
	}

	@Override
	public CharSequence toXML() {
		return heatStr;
	}

	@Override
	public String toString() {
		return heatStr;
	}

}
