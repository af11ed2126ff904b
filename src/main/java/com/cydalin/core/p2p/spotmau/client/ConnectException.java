package com.cydalin.core.p2p.spotmau.client;

/**
 * A P2P connection could not be made; code is the session id or error code the native side gave.
 */
public class ConnectException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public ConnectException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getErrCode() {
		return code;
	}
}
