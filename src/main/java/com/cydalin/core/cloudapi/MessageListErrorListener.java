/*
 * Turns a Volley request failure into an OnResultCallback error, passing the HTTP status code when
 * the error carries a network response.
 */
package com.cydalin.core.cloudapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cydalin.core.net.volleyframe.OnResultCallback;

final class MessageListErrorListener implements Response.ErrorListener {
    final OnResultCallback cb;

    MessageListErrorListener(OnResultCallback callback)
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
        // Reached when the error is null or has no network response; -1 is then sent as the code,
        // and nothing is reported if the callback is null.
        if(cb != null)
            cb.onError(-1, volleyerror);
    }

}
