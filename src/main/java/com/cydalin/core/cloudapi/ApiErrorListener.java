/*
 * Turns a Volley failure into OnResultCallback.onError, passing the HTTP status code when the
 * error carries a network response and -1 when it does not.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cydalin.core.net.volleyframe.OnResultCallback;

final class ApiErrorListener implements Response.ErrorListener {
	final OnResultCallback callback;
	ApiErrorListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (null != callback && null != error && null != error.networkResponse) {
			callback.onError(error.networkResponse.statusCode, error);
		} else {
			if (null != callback) {
				// A null error also lands here, so the callback then receives -1 with a null
				// exception.
				callback.onError(-1, error);
			}
		}
	}
}
