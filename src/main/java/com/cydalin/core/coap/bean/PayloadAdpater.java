/*
 * Bare payload with no fields whose valid returns 0.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.core.command.bean.Payload;

public class PayloadAdpater extends Payload {

	@Override
	public int valid() {
		return 0;
	}
	
}
