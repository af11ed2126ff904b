/*
 * Converts a failed login request into OnResultCallback.onError, giving the HTTP status code when
 * a network response exists and -1 for failures that carry none.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cydalin.core.net.volleyframe.OnResultCallback;

final class LoginErrorListener implements Response.ErrorListener {
	final OnResultCallback callback;
	LoginErrorListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (null != callback && null != error && null != error.networkResponse) {
			callback.onError(error.networkResponse.statusCode, error);
		} else {
			if (null != callback) {
				// -1 stands in for any failure without an HTTP status, including a null error.
				callback.onError(-1, error);
			}
		}
	}
}
