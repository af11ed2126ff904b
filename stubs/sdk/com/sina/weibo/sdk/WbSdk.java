/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by Maven Central): keeps the app's
 * registration.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {
    private static AuthInfo authInfo;

    private WbSdk() {
    }

    public static synchronized void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static synchronized AuthInfo getAuthInfo() {
        return authInfo;
    }
}
