/*
 * Handles the setExtendInfo reply by logging the JSON and parsing it as ECloudResp via
 * SetExtendInfoTypeToken. It then reports Boolean true or the server status to the callback.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.cydalin.base.error.ApiException;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.cloudapi.res.ECloudResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.lang.reflect.Type;

import org.json.JSONObject;

final class SetExtendInfoResponseListener implements Response.Listener<JSONObject>{
    final OnResultCallback cb;

    SetExtendInfoResponseListener(OnResultCallback callback)
    {
        cb = callback;
    }
    @Override
    public void onResponse(JSONObject jsonobject)
    {
        // The log text is built only for a non-null reply, and it uses the same ECloudUsrApi tag
        // as the other reply handlers here.
        if(jsonobject != null)
            LogUtils.debug("ECloudUsrApi", (new StringBuilder()).append("setExtendInfo res:").append(jsonobject.toString()).toString());
        Type type = (new SetExtendInfoTypeToken(this)).getType();
        ECloudResp resp = (ECloudResp)JsonUtils.fromJson(jsonobject.toString(), type);
        if(resp.status == EConstants.RES_SUCCESS)
        {
            if(cb != null)
                cb.onSuccess(Boolean.valueOf(true));
            return;
        }
        // A status other than RES_SUCCESS is passed on as the error code, with an ApiException
        // holding a fixed message.
        if(cb != null)
            cb.onError(resp.status, new ApiException("\u89e3\u5305\u9519\u8bef"));
    }

}
