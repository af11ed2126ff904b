/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, not served by any registry). Sharing to QQ
 * or QZone needs the QQ service, which the stand-in does not have: every request is answered
 * with onError(ERROR_NOT_AVAILABLE) on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    public static final int ERROR_NOT_AVAILABLE = -6;
    private final String appId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener, "QQ share");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener, "QZone share");
    }

    private void notAvailable(final IUiListener listener, final String what) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_AVAILABLE, what + " not available",
                        "QQ open service not available (app " + appId + ")"));
            }
        });
    }
}
