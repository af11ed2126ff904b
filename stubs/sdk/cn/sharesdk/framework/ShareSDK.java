/*
 * Stand-in for the ShareSDK framework (cn.sharesdk.framework, not served by any registry):
 * starting and stopping the share service. No share platform is available through the
 * stand-in; it only keeps whether the service is started.
 */
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {
    private static Context appContext;

    private ShareSDK() {
    }

    public static synchronized void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized void stopSDK() {
        appContext = null;
    }
}
