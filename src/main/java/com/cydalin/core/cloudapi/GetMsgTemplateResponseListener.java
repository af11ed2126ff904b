/*
 * Handles the getMsgTemplate JSON reply: it logs it, parses it into EMsgTemplateResp via
 * GetMsgTemplateTypeToken, and hands the callback the template field or the failing status.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.cydalin.base.exception.CloudException;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.cloudapi.res.EMsgTemplateResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 获取消息模板成功返回
 */
final class GetMsgTemplateResponseListener implements Response.Listener<JSONObject> {

	final OnResultCallback cb;

	GetMsgTemplateResponseListener(OnResultCallback cb) {
		this.cb = cb;
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		Type listType = new GetMsgTemplateTypeToken(this).getType();
		if (jsonObject != null) {
			LogUtils.log("ECloudUsrApi", "getMsgTemplate  res:" + jsonObject.toString());
		}
		EMsgTemplateResp resp_s = (EMsgTemplateResp) JsonUtils.fromJson(
				jsonObject.toString(), listType);
		// On success the nested result.template is passed on, so a success reply must include a
		// result object. Any other status goes to onError with that status number.
		if (resp_s.status == EConstants.RES_SUCCESS) {
			if(cb != null){
				cb.onSuccess(resp_s.result.template);
			}
		} else if(cb != null){
			cb.onError(resp_s.status, new CloudException("解包错误"));
		}
	}

}
