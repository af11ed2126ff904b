/*
 * Unsubscribe request payload holding only a session id. Its reply type is a plain ResPayload, and
 * valid returns 0.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class CUnsubscribeReq extends ReqPayload {
	public String sess_id;
	/**
	 * Leaves sess_id null.
	 */
	public CUnsubscribeReq(){}

	public CUnsubscribeReq(String sess_id) {
		this.sess_id = sess_id;
	}

	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}

	@Override
	public int valid() {
		return 0;
	}

	@Override
	public String toString() {
		return "CUnsubscribeReq [sess_id=" + sess_id + "]";
	}

}
