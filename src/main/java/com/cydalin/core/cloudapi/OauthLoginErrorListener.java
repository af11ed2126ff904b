/*
 * Turns a failed oauthLogin request into OnResultCallback.onError, with the HTTP status code when
 * a network response is attached and -1 when it is missing.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cydalin.core.net.volleyframe.OnResultCallback;

final class OauthLoginErrorListener implements Response.ErrorListener {
	final OnResultCallback callback;
	OauthLoginErrorListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (null != callback && null != error && null != error.networkResponse) {
			callback.onError(error.networkResponse.statusCode, error);
		} else {
			if (null != callback) {
				// -1 marks that no HTTP status was received, and the error may itself be null
				// here.
				callback.onError(-1, error);
			}
		}
	}
}
