/*
 * Converts a failed unbindDevice request into OnResultCallback.onError, with the HTTP status code
 * when a network response is present and -1 when it is not.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cydalin.core.net.volleyframe.OnResultCallback;

final class UnbindDeviceErrorListener implements Response.ErrorListener {
	final OnResultCallback callback;
	UnbindDeviceErrorListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (null != callback && null != error && null != error.networkResponse) {
			callback.onError(error.networkResponse.statusCode, error);
		} else {
			if (null != callback) {
				// Reached without a network response or with a null error; either way the callback
				// gets -1.
				callback.onError(-1, error);
			}
		}
	}
}
