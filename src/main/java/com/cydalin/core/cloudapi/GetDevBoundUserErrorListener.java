/*
 * Reports a failed getDevBoundUser request through OnResultCallback.onError, using the HTTP status
 * code from the network response when present and -1 otherwise.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cydalin.core.net.volleyframe.OnResultCallback;

final class GetDevBoundUserErrorListener implements Response.ErrorListener {
	final OnResultCallback callback;
	GetDevBoundUserErrorListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (null != callback && null != error && null != error.networkResponse) {
			callback.onError(error.networkResponse.statusCode, error);
		} else {
			if (null != callback) {
				// Reached when no network response exists, or when the error itself is null, which
				// is then passed along.
				callback.onError(-1, error);
			}
		}
	}
}
