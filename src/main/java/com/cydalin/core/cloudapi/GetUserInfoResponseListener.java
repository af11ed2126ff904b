/*
 * Handles a JSON reply to the getUserInfo request: it logs the body, parses it into ELoginResp via
 * JsonParser, and checks the parsed status. A status equal to EConstants.RES_SUCCESS delivers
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

final class GetUserInfoResponseListener implements Response.Listener<JSONObject> {
	final OnResultCallback callback;

	GetUserInfoResponseListener(OnResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (null != response) {
			Logger.info("ECloudUsrApi", "getUserInfo res:" + response.toString());
		}
		// The TypeToken gives the parser the runtime Type for ELoginResp.
		Type type = new TypeToken<ELoginResp>() {
		}.getType();
		ELoginResp res = (ELoginResp) JsonParser.fromJson(response.toString(), type);
		if (res.status == EConstants.RES_SUCCESS) {
			if (null != callback) {
				callback.onSuccess(res.result);
			}
		} else {
			if (null != callback) {
				// The code passed on is the body's status field, so callers can tell server-side
				// rejections from transport failures.
				callback.onError(res.status, new ApiException2("解包错误"));
			}
		}
	}
}
