/*
 * Volley error type that marks itself with errorCode 1002.
 */
package com.cydalin.core.net.volleyframe;

public class SocketTimeoutError extends ExVolleyError {
	private static final long serialVersionUID = 149494806805513906L;

	public SocketTimeoutError(){
		this.errorCode = 1002;
	}
}
