/*
 * Handles the modifyPassword reply by logging the JSON and parsing it as ECloudResp with
 * ModifyPasswordTypeToken. It then tells the callback whether the status matched success.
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

final class ModifyPasswordResponseListener implements Response.Listener<JSONObject> {
    final OnResultCallback cb;

    ModifyPasswordResponseListener(OnResultCallback callback)
    {
        cb = callback;
    }

    @Override
    public void onResponse(JSONObject jsonobject)
    {
        if(jsonobject != null)
            LogUtils.debug("ECloudUsrApi", "modifyPassword res:" + jsonobject.toString());
        Type type = (new ModifyPasswordTypeToken(this)).getType();
        ECloudResp resp = (ECloudResp)JsonUtils.fromJson(jsonobject.toString(), type);
        // Only the status is read from ECloudResp, so success is reported as Boolean true rather
        // than a payload.
        if(resp.status == EConstants.RES_SUCCESS)
        {
            if(cb != null)
                cb.onSuccess(Boolean.valueOf(true));
            return;
        }
        // Any other status, such as an error code from the server, is forwarded as the error code
        // with an ApiException holding a fixed message.
        if(cb != null)
            cb.onError(resp.status, new ApiException("\u89e3\u5305\u9519\u8bef"));
    }

}
