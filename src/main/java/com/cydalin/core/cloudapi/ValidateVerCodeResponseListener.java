/*
 * Handles the validateVerCode JSON reply: it logs it, parses it into EValidateVerCodeResp via
 * ValidateVerCodeTypeToken, and passes the callback either the parsed result or the server's
 * failing status.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.cydalin.base.exception.CloudException;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.cloudapi.res.EValidateVerCodeResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 验证成功监听
 */
final class ValidateVerCodeResponseListener implements Response.Listener<JSONObject> {

	final OnResultCallback cb;

	ValidateVerCodeResponseListener(OnResultCallback cb) {
		this.cb = cb;
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		Type listType = new ValidateVerCodeTypeToken(this).getType();
		if (jsonObject != null) {
			LogUtils.log("ECloudUsrApi", "validateVerCode res:" + jsonObject.toString());
		}
		EValidateVerCodeResp resp_s = (EValidateVerCodeResp) JsonUtils.fromJson(
				jsonObject.toString(), listType);
		// On RES_SUCCESS the callback receives resp_s.result as parsed. Any other status number is
		// sent to onError with a CloudException, sharing the channel used for HTTP codes and -1.
		if (resp_s.status == EConstants.RES_SUCCESS) {
			if(cb != null){
				cb.onSuccess(resp_s.result);
			}
		} else {
			if(cb != null){
				cb.onError(resp_s.status, new CloudException("解包错误"));
			}
		}
	}

}
