/*
 * A request body that supplies the ResPayload template used to parse its reply.
 */
package com.cydalin.core.command.bean;

public abstract class ReqPayload extends Payload {
	public ReqPayload() {
		super();
	}

	public abstract ResPayload newResPayload();

}
