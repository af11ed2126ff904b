/*
 * Checked exception built either empty or wrapping another exception as its cause, with no
 * message-only constructor.
 */
package com.cydalin.spotmau.communication.gpb.communitcation.exception;

public class ProcessedException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProcessedException() {
		super();
	}

	public ProcessedException(Exception e) {
		super(e);
	}
}
