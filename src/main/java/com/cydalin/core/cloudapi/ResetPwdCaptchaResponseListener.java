/*
 * Handles a JSON reply to the resetpwdCaptcha request: it logs the body, parses it into
 * ECaptchaResp via JsonParser, and checks the status. When the status equals
 * EConstants.RES_SUCCESS, res.result goes to onSuccess; any other status goes to onError.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.cydalin.base.exception.ApiException2;
import com.cydalin.common.util.JsonParser;
import com.cydalin.common.util.Logger;
import com.cydalin.core.cloudapi.res.ECaptchaResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.lang.reflect.Type;

import org.json.JSONObject;

final class ResetPwdCaptchaResponseListener implements Response.Listener<JSONObject> {
	final OnResultCallback callback;

	ResetPwdCaptchaResponseListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (null != response) {
			Logger.info("ECloudUsrApi", "resetpwdCaptcha res:" + response.toString());
		}
		// The TypeToken supplies the ECaptchaResp Type that the parser builds.
		Type type = new TypeToken<ECaptchaResp>() {
		}.getType();
		ECaptchaResp res = (ECaptchaResp) JsonParser.fromJson(response.toString(), type);
		if (res.status == EConstants.RES_SUCCESS) {
			if (null != callback) {
				callback.onSuccess(res.result);
			}
		} else {
			if (null != callback) {
				// The body's own status becomes the error code, so callers can distinguish server
				// rejections from network failures.
				callback.onError(res.status, new ApiException2("解包错误"));
			}
		}
	}
}
