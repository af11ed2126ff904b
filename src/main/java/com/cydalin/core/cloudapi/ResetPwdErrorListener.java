/*
 * Routes a failed resetpwd request to OnResultCallback.onError, using the HTTP status code of the
 * network response when present and -1 when absent.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cydalin.core.net.volleyframe.OnResultCallback;

final class ResetPwdErrorListener implements Response.ErrorListener {
	final OnResultCallback callback;
	ResetPwdErrorListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (null != callback && null != error && null != error.networkResponse) {
			callback.onError(error.networkResponse.statusCode, error);
		} else {
			if (null != callback) {
				// -1 is used for any failure without an HTTP status, including a null error.
				callback.onError(-1, error);
			}
		}
	}
}
