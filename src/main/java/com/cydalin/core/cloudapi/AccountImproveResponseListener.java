/*
 * Handles the accountImprove JSON reply: it logs the reply, parses it into ECloudResp using the
 * type from AccountImproveTypeToken, and reports the result to the callback.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.cydalin.base.exception.CloudException;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.cloudapi.res.ECloudResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.lang.reflect.Type;

import org.json.JSONObject;

final class AccountImproveResponseListener implements Response.Listener<JSONObject> {

	final OnResultCallback cb;

	AccountImproveResponseListener(OnResultCallback cb) {
		this.cb = cb;
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		Type listType = new AccountImproveTypeToken(this).getType();
		if (jsonObject != null) {
			LogUtils.log("ECloudUsrApi", "accountImprove res:" + jsonObject.toString());
		}
		ECloudResp resp_s = (ECloudResp) JsonUtils.fromJson(
				jsonObject.toString(), listType);
		// Only the parsed status decides the outcome. Success passes just true. Any other status
		// goes to onError as that number, on the same channel the error listener uses for HTTP
		// codes and -1.
		if (resp_s.status == EConstants.RES_SUCCESS) {
			if(cb != null){
				cb.onSuccess(true);
			}
		} else {
			if(cb != null){
				cb.onError(resp_s.status, new CloudException("解包错误"));
			}
		}
	}

}
