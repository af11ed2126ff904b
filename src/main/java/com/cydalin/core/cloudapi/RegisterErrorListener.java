/*
 * Forwards a failed register request to the callback, with the HTTP status code taken from the
 * Volley error's network response.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cydalin.core.net.volleyframe.OnResultCallback;

final class RegisterErrorListener implements Response.ErrorListener{
    final OnResultCallback cb;

    RegisterErrorListener(OnResultCallback callback)
    {
        cb = callback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        if(cb != null && volleyerror != null && volleyerror.networkResponse != null)
        {
            cb.onError(volleyerror.networkResponse.statusCode, volleyerror);
            return;
        }
        // When that response is absent, or the error itself is null, -1 is sent as the code.
        if(cb != null)
            cb.onError(-1, volleyerror);
    }

}
