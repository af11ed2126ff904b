/*
 * Payload with two integer fields, a and c, and a toString that prints both under a name ending in
 * Payload.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;

public class CMFingerProInfoReq extends JsonPayload2 {

	public int a;
	public int c;

	@Override
	public String toString() {
		return "CMFingerProInfoReqPayload{" +
				"a=" + a +
				", c=" + c +
				'}';
	}
}
