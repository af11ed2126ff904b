/*
 * Handles the binding reply that carries an app-user payload: it logs the JSON, parses it into
 * EAppUserResp via BoundUsrAppUserTypeToken, and forwards the result object or the failing status.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.cydalin.base.exception.CloudException;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.cloudapi.res.EAppUserResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 绑定成功返回
 */
final class BoundUsrAppUserResponseListener implements Response.Listener<JSONObject> {

	final OnResultCallback cb;

	BoundUsrAppUserResponseListener(OnResultCallback cb) {
		this.cb = cb;
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		Type listType = new BoundUsrAppUserTypeToken(this).getType();
		if (jsonObject != null) {
			LogUtils.log("ECloudUsrApi", "bound usr res:" + jsonObject.toString());
		}
		EAppUserResp resp_s = (EAppUserResp) JsonUtils.fromJson(
				jsonObject.toString(), listType);
		// On RES_SUCCESS the callback receives resp_s.result. Any other status is sent to onError
		// with that status and a CloudException, so callers cannot tell it from an HTTP code by
		// the number alone.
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
