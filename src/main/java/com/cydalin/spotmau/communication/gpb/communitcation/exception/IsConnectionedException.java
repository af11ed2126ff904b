/*
 * Checked exception that carries at most a message and never wraps a cause.
 */
package com.cydalin.spotmau.communication.gpb.communitcation.exception;

public class IsConnectionedException extends Exception {
	private static final long serialVersionUID = 1L;

	public IsConnectionedException() {
		super();
	}

	public IsConnectionedException(String msg) {
		super(msg);
	}
}
