/*
 * A response body with no checks of its own; valid() always returns 0.
 */
package com.cydalin.core.command.bean;

public class ResPayload extends Payload {

	@Override
	public int valid() {
		return 0;
	}

}
