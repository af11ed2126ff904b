/*
 * Event payload naming a product id and a thread; valid returns 0, and toString prints both
 * fields.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.core.command.bean.Payload;

public class CEventPayload extends Payload {
	public int pdt_id;
	public String thread;

	@Override
	public int valid() {
		return 0;
	}

	@Override
	public String toString() {
		return "CEventPayload [pdt_id=" + pdt_id + ", thread=" + thread + "]";
	}
}
