/*
 * Routes a failed getUserInfo request to OnResultCallback.onError, with the HTTP status code when
 * a network response came back and -1 when none did.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cydalin.core.net.volleyframe.OnResultCallback;

final class GetUserInfoErrorListener implements Response.ErrorListener {
	final OnResultCallback callback;
	GetUserInfoErrorListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (null != callback && null != error && null != error.networkResponse) {
			callback.onError(error.networkResponse.statusCode, error);
		} else {
			if (null != callback) {
				// The error object is passed even if null; -1 signals that no HTTP status is
				// available.
				callback.onError(-1, error);
			}
		}
	}
}
