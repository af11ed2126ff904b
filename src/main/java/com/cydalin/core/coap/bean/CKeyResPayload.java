/*
 * Reply to a key request, holding one token string. It can be built empty or with a token, and
 * toString labels it CSecureKeyRes2.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.core.command.bean.ResPayload;

public class CKeyResPayload  extends ResPayload {
	public String token;
	
    public CKeyResPayload() {

    }

    public CKeyResPayload(String token) {
        this.token = token;
    }

	@Override
	public String toString() {
		return "CSecureKeyRes2 [token=" + token + "]";
	}

}
