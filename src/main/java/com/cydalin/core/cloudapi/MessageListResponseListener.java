/*
 * Handles the getMessageList reply by logging the JSON and parsing it into EMessageResp, using the
 * type from MessageListTypeToken. It then hands the callback either the result field or the
 * server's status.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.cydalin.base.error.ApiException;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.cloudapi.res.EMessageResp;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.lang.reflect.Type;

import org.json.JSONObject;

final class MessageListResponseListener implements Response.Listener<JSONObject> {
    final OnResultCallback cb;

    MessageListResponseListener(OnResultCallback callback)
    {
        cb = callback;
    }

    @Override
    public void onResponse(JSONObject jsonobject)
    {
        if(jsonobject != null)
            LogUtils.debug("ECloudUsrApi", "getMessageList res:" + jsonobject.toString());
        // A new token subclass is made for each reply, and it gives the JSON parser the full
        // EMessageResp type.
        Type type = (new MessageListTypeToken(this)).getType();
        EMessageResp resp = (EMessageResp)JsonUtils.fromJson(jsonobject.toString(), type);
        if(resp.status == EConstants.RES_SUCCESS)
        {
            if(cb != null)
                cb.onSuccess(resp.result);
            return;
        }
        // A status other than RES_SUCCESS becomes the error code, paired with an ApiException
        // holding a fixed message.
        if(cb != null)
            cb.onError(resp.status, new ApiException("\u89E3\u5305\u9519\u8BEF"));
    }

}
