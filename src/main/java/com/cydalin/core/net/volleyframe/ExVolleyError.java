package com.cydalin.core.net.volleyframe;

import com.android.volley.VolleyError;

/**
 * A VolleyError that carries the framework's own error code (set by each subclass).
 */
public class ExVolleyError extends VolleyError {

	private static final long serialVersionUID = 1L;

	protected int errorCode;

	public ExVolleyError() {
		super();
	}

	public ExVolleyError(String message) {
		super(message);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
