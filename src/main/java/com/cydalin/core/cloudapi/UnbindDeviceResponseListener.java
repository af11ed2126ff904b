/*
 * Handles a JSON reply to the unbindDevice request: it logs the body, parses it into ECloudResp
 * via JsonParser, and checks the status. A status equal to EConstants.RES_SUCCESS results in
 * onSuccess(true); any other status is reported to onError.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.cydalin.base.exception.ApiException2;
import com.cydalin.common.util.JsonParser;
import com.cydalin.common.util.Logger;
import com.cydalin.core.cloudapi.res.ECloudResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.lang.reflect.Type;

import org.json.JSONObject;

final class UnbindDeviceResponseListener implements Response.Listener<JSONObject> {
	final OnResultCallback callback;

	UnbindDeviceResponseListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (null != response) {
			Logger.info("ECloudUsrApi", "unbindDevice res:" + response.toString());
		}
		// The TypeToken gives the parser the ECloudResp Type.
		Type type = new TypeToken<ECloudResp>() {
		}.getType();
		ECloudResp res = (ECloudResp) JsonParser.fromJson(response.toString(), type);
		if (res.status == EConstants.RES_SUCCESS) {
			if (null != callback) {
				// Success carries only a true flag; only the status is read from the parsed body.
				callback.onSuccess(true);
			}
		} else {
			if (null != callback) {
				// The error code is the body's status field rather than an HTTP code.
				callback.onError(res.status, new ApiException2("解包错误"));
			}
		}
	}
}
