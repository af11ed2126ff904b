/*
 * Reply that holds a token string; ExpireReqPayload reads its response into this class.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

public class TokenRes extends JsonPayload2 {
    public String token;

	public TokenRes(){}

	public TokenRes(String tk){
		token=tk;
	}
}
