/*
 * Handles the getRegisterCaptchaToken reply by logging the JSON and parsing it as ECaptchaResp
 * with RegisterCaptchaTypeToken. It then gives the callback the result field or the server status.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.cydalin.base.error.ApiException;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.cloudapi.res.ECaptchaResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.lang.reflect.Type;

import org.json.JSONObject;

final class RegisterCaptchaResponseListener implements Response.Listener<JSONObject>{
    final OnResultCallback cb;

    RegisterCaptchaResponseListener(OnResultCallback callback)
    {
        cb = callback;
    }

    @Override
    public void onResponse(JSONObject jsonobject)
    {
        if(jsonobject != null)
            LogUtils.debug("ECloudUsrApi", "getRegisterCaptchaToken res:" + jsonobject.toString());
        // The token subclass keeps the ECaptchaResp type available at run time, so the parser can
        // build the right class.
        Type type = (new RegisterCaptchaTypeToken(this)).getType();
        ECaptchaResp resp = (ECaptchaResp)JsonUtils.fromJson(jsonobject.toString(), type);
        if(resp.status == EConstants.RES_SUCCESS)
        {
            if(cb != null)
                cb.onSuccess(resp.result);
            return;
        }
        // A failing status reaches the callback as its code, together with an ApiException holding
        // a fixed message.
        if(cb != null)
            cb.onError(resp.status, new ApiException("\u89e3\u5305\u9519\u8bef"));
    }

}
