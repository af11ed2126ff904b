/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.share, not served by Maven Central). Posting
 * needs the Weibo service, which the stand-in does not have: a share is refused and logged, and
 * shareMessage reports false.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static final String TAG = "WbShareHandler";
    private boolean registered;

    public WbShareHandler(Activity activity) {
    }

    /** Registers the app installed with WbSdk.install; false when none was. */
    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    public boolean shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) {
            Log.w(TAG, "app not registered");
            return false;
        }
        Log.w(TAG, "Weibo share not available");
        return false;
    }
}
