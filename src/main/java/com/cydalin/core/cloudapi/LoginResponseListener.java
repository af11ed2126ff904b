/*
 * Handles a JSON reply to the login request: it logs the body, parses it into ELoginResp via
 * JsonParser, and branches on its status. When the status equals EConstants.RES_SUCCESS,
 * res.result goes to onSuccess; otherwise onError gets that status.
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

final class LoginResponseListener implements Response.Listener<JSONObject> {
	final OnResultCallback callback;

	LoginResponseListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (null != response) {
			Logger.info("ECloudUsrApi", "login res:" + response.toString());
		}
		// Anonymous TypeToken subclass whose getType supplies the ELoginResp Type to the parser.
		Type type = new TypeToken<ELoginResp>() {
		}.getType();
		ELoginResp res = (ELoginResp) JsonParser.fromJson(response.toString(), type);
		if (res.status == EConstants.RES_SUCCESS) {
			if (null != callback) {
				callback.onSuccess(res.result);
			}
		} else {
			if (null != callback) {
				// The status from the body is passed unchanged, keeping it distinct from the HTTP
				// codes and -1 used by the error listener.
				callback.onError(res.status, new ApiException2("解包错误"));
			}
		}
	}
}
