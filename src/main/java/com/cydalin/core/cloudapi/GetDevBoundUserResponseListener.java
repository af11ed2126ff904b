/*
 * Handles a JSON reply to the getDevBoundUser request: it logs the body, parses it into
 * EBindUsrResp via JsonParser, and branches on the parsed status. A status equal to
 * EConstants.RES_SUCCESS sends res.result to onSuccess; any other value goes to onError.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.cydalin.base.exception.ApiException2;
import com.cydalin.common.util.JsonParser;
import com.cydalin.common.util.Logger;
import com.cydalin.core.cloudapi.res.EBindUsrResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.lang.reflect.Type;

import org.json.JSONObject;

final class GetDevBoundUserResponseListener implements Response.Listener<JSONObject> {
	final OnResultCallback callback;

	GetDevBoundUserResponseListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (null != response) {
			Logger.info("ECloudUsrApi", "getDevBoundUser res:" + response.toString());
		}
		// The anonymous TypeToken supplies the runtime Type the parser needs to build an
		// EBindUsrResp.
		Type type = new TypeToken<EBindUsrResp>() {
		}.getType();
		EBindUsrResp res = (EBindUsrResp) JsonParser.fromJson(response.toString(), type);
		if (res.status == EConstants.RES_SUCCESS) {
			if (null != callback) {
				callback.onSuccess(res.result);
			}
		} else {
			if (null != callback) {
				// Here the error code is the body's own status field, not an HTTP code or -1.
				callback.onError(res.status, new ApiException2("解包错误"));
			}
		}
	}
}
