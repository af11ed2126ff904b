/*
 * Handles a JSON reply to the oauthLogin request: it logs the body, parses it into ELoginResp via
 * JsonParser, and branches on the parsed status. A status equal to EConstants.RES_SUCCESS hands
 * res.result to onSuccess; any other value reports that status to onError.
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

final class OauthLoginResponseListener implements Response.Listener<JSONObject> {
	final OnResultCallback callback;

	OauthLoginResponseListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (null != response) {
			Logger.info("ECloudUsrApi", "oauthLogin res:" + response.toString());
		}
		// getType on the anonymous TypeToken gives the parser the ELoginResp Type.
		Type type = new TypeToken<ELoginResp>() {
		}.getType();
		ELoginResp res = (ELoginResp) JsonParser.fromJson(response.toString(), type);
		if (res.status == EConstants.RES_SUCCESS) {
			if (null != callback) {
				callback.onSuccess(res.result);
			}
		} else {
			if (null != callback) {
				// The code here comes from the body, so it differs from transport errors that
				// carry HTTP codes or -1.
				callback.onError(res.status, new ApiException2("解包错误"));
			}
		}
	}
}
