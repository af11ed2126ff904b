/*
 * Checked exception with no fields of its own; it is built empty, from a message, or wrapping
 * another exception as its cause.
 */
package com.cydalin.spotmau.communication.gpb.communitcation.exception;

public class CloseException extends Exception {
	private static final long serialVersionUID = 1L;

	public CloseException() {
		super();
	}

	public CloseException(String msg) {
		super(msg);
	}
	public CloseException(Exception e) {
		super(e);
	}
}
