/*
 * Handles the register reply by logging the JSON and parsing it into ERegisterResp, using type
 * data from RegisterTypeToken. It passes the result to the callback when the status equals
 * EConstants.RES_SUCCESS.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.cydalin.base.error.ApiException;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.cloudapi.res.ERegisterResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.lang.reflect.Type;

import org.json.JSONObject;

final class RegisterResponseListener implements Response.Listener<JSONObject> {
    final OnResultCallback cb;

    RegisterResponseListener(OnResultCallback callback)
    {
        cb = callback;
    }

    @Override
    public void onResponse(JSONObject jsonobject)
    {
        if(jsonobject != null)
            LogUtils.debug("ECloudUsrApi", "register res:" + jsonobject.toString());
        Type type = (new RegisterTypeToken(this)).getType();
        ERegisterResp resp = (ERegisterResp)JsonUtils.fromJson(jsonobject.toString(), type);
        // Only an exact match with RES_SUCCESS counts as success. Every other status goes to
        // onError as its code, with an ApiException holding a fixed message.
        if(resp.status == EConstants.RES_SUCCESS)
        {
            if(cb != null)
                cb.onSuccess(resp.result);
            return;
        }
        if(cb != null)
            cb.onError(resp.status, new ApiException("\u89e3\u5305\u9519\u8bef"));
    }
}
