/*
 * Reports a failed logout request to the callback as the HTTP status code when a network response
 * exists, otherwise as -1, with the VolleyError attached.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cydalin.core.net.volleyframe.OnResultCallback;

/**
 * 注销失败监听
 */
final class LogoutUsrErrorListener implements Response.ErrorListener {
	final OnResultCallback cb;

	LogoutUsrErrorListener(OnResultCallback cb) {
		this.cb = cb;
	}

	@Override
	public void onErrorResponse(VolleyError volleyerror) {
		if(cb != null && volleyerror != null && volleyerror.networkResponse != null){
			cb.onError(volleyerror.networkResponse.statusCode, volleyerror);
		} else if(cb != null){
			// Both a null error and an error with no network response end up here as -1.
			cb.onError(-1,volleyerror);
		}
	}

}
