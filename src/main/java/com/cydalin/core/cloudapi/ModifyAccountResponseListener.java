/*
 * Handles a JSON reply to the modifyAccount request: it logs the body, parses it into ECloudResp
 * via JsonParser, and checks the status. A status equal to EConstants.RES_SUCCESS yields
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

final class ModifyAccountResponseListener implements Response.Listener<JSONObject> {
	final OnResultCallback callback;

	ModifyAccountResponseListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (null != response) {
			Logger.info("ECloudUsrApi", "modifyAccount res:" + response.toString());
		}
		// The TypeToken provides the ECloudResp Type the parser needs.
		Type type = new TypeToken<ECloudResp>() {
		}.getType();
		ECloudResp res = (ECloudResp) JsonParser.fromJson(response.toString(), type);
		if (res.status == EConstants.RES_SUCCESS) {
			if (null != callback) {
				// Only a success flag is reported; this listener uses nothing from the parsed body
				// except its status.
				callback.onSuccess(true);
			}
		} else {
			if (null != callback) {
				// The body's status is the error code here, not an HTTP code.
				callback.onError(res.status, new ApiException2("解包错误"));
			}
		}
	}
}
