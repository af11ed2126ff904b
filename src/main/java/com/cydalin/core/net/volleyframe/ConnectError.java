/*
 * Connection failure error that presets the inherited errorCode to 1004.
 */
package com.cydalin.core.net.volleyframe;

public class ConnectError extends ExVolleyError {

	private static final long serialVersionUID = -2076626167680283231L;

	public ConnectError() {
		super();
		// Set after super() so that this value replaces whatever the parent constructor leaves in
		// errorCode.
		errorCode = 1004;
	}
}
