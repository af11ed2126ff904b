/*
 * Request that carries one target integer set by the constructor, accepted without checks and
 * answered by a bare JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class TargetPayload extends JsonRequest2 {
    public TargetPayload(int target) {
        this.target = target;
    }

	public int target;
	
	@Override
	public int valid() {
		return 0;
	}


	@Override
	public JsonPayload2 newResPayload() {
		return new JsonPayload2();
	}
}
