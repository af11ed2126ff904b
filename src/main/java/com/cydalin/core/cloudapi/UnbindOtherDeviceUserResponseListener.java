/*
 * Handles a JSON reply to the unbindOtherDeviceUser request: it logs the body, parses it into
 * EBindUsrResp via JsonParser, and branches on the status. A status equal to
 * EConstants.RES_SUCCESS yields onSuccess(true); any other status is passed to onError.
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

final class UnbindOtherDeviceUserResponseListener implements Response.Listener<JSONObject> {
	final OnResultCallback callback;

	UnbindOtherDeviceUserResponseListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (null != response) {
			Logger.info("ECloudUsrApi", "unbindOtherDeviceUser res:" + response.toString());
		}
		// getType on the anonymous TypeToken supplies the EBindUsrResp Type.
		Type type = new TypeToken<EBindUsrResp>() {
		}.getType();
		EBindUsrResp res = (EBindUsrResp) JsonParser.fromJson(response.toString(), type);
		if (res.status == EConstants.RES_SUCCESS) {
			if (null != callback) {
				// Unlike the getDevBoundUser listener, which parses the same response type, this
				// one reports true instead of res.result.
				callback.onSuccess(true);
			}
		} else {
			if (null != callback) {
				// The body's status is the error code, which keeps it apart from HTTP codes and
				// -1.
				callback.onError(res.status, new ApiException2("解包错误"));
			}
		}
	}
}
