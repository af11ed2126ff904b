/*
 * Reply that holds ec, dec and msg, with a toString that lists all three.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

public class MucNotificationResPayload extends JsonPayload2 {

	public int ec;
	
	public int dec;
	
	public String msg;
	
	@Override
	public String toString() {
		// With ec=1, dec=2 and msg=null, this prints MucNotificationResPayload [ec=1, dec=2,
		// msg=null].
		StringBuilder builder = new StringBuilder();
		builder.append("MucNotificationResPayload [ec=");
		builder.append(ec);
		builder.append(", dec=");
		builder.append(dec);
		builder.append(", msg=");
		builder.append(msg);
		builder.append("]");
		return builder.toString();
	}
}
