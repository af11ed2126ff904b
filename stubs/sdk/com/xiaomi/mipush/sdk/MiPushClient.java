/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by any registry). The
 * Xiaomi push service is not reachable through the stand-in: registerPush answers the app's
 * PushMessageReceiver with a failed "register" result.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    /** Result code of a command the push service could not take. */
    public static final long ERROR_SERVICE_UNAVAILABLE = 70000001L;

    private MiPushClient() {
    }

    public static void registerPush(Context context, int homeId, boolean switchingHome) {
        Logger.log("register for home " + homeId + ": push service not available");
        MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_REGISTER, ERROR_SERVICE_UNAVAILABLE,
                "push service not available", Collections.<String>emptyList());
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_REGISTER_RESULT);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, result);
        context.sendBroadcast(intent);
    }
}
