/*
 * Volley error type that RequestQueueManager posts for expired requests, carrying errorCode 1005.
 */
package com.cydalin.core.net.volleyframe;

public class ResponseTimeoutError extends ExVolleyError {
	public ResponseTimeoutError(){
		this.errorCode = 1005;
	}
}
