/*
 * Reports a failed unbindOtherDeviceUser request through OnResultCallback.onError, giving the HTTP
 * status code when a network response exists and -1 otherwise.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cydalin.core.net.volleyframe.OnResultCallback;

final class UnbindOtherDeviceUserErrorListener implements Response.ErrorListener {
	final OnResultCallback callback;
	UnbindOtherDeviceUserErrorListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (null != callback && null != error && null != error.networkResponse) {
			callback.onError(error.networkResponse.statusCode, error);
		} else {
			if (null != callback) {
				// Also used for a null error; the callback then receives -1 along with the null
				// error.
				callback.onError(-1, error);
			}
		}
	}
}
