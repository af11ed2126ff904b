/*
 * Handles a JSON reply to the resetpwd request: it logs the body, parses it into ELoginResp via
 * JsonParser, and branches on the status. A status equal to EConstants.RES_SUCCESS sends
 * res.result to onSuccess; otherwise onError receives that status.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.cydalin.base.exception.ApiException2;
import com.cydalin.common.util.JsonParser;
import com.cydalin.common.util.Logger;
import com.cydalin.core.cloudapi.res.ELoginResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.lang.reflect.Type;

import org.json.JSONObject;

final class ResetPwdResponseListener implements Response.Listener<JSONObject> {
	final OnResultCallback callback;

	ResetPwdResponseListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (null != response) {
			Logger.info("ECloudUsrApi", "resetpwd res:" + response.toString());
		}
		// Anonymous TypeToken subclass yielding the ELoginResp Type for the parser.
		Type type = new TypeToken<ELoginResp>() {
		}.getType();
		ELoginResp res = (ELoginResp) JsonParser.fromJson(response.toString(), type);
		if (res.status == EConstants.RES_SUCCESS) {
			if (null != callback) {
				callback.onSuccess(res.result);
			}
		} else {
			if (null != callback) {
				// The status comes from the parsed body, not from HTTP, so it is not -1 here.
				callback.onError(res.status, new ApiException2("解包错误"));
			}
		}
	}
}
