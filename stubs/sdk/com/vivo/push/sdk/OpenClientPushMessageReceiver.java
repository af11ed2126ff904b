/*
 * Stand-in for the vivo push SDK (com.vivo.push.sdk, not served by any registry). A
 * BroadcastReceiver (declared in the manifest for its ACTION_ constants) that hands a clicked
 * notification or a registration id carried by the Intent to the matching callback. No vivo
 * push service sends to it through the stand-in.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_CLICKED = "com.vivo.pushclient.action.NOTIFICATION_CLICKED";
    public static final String ACTION_REG_ID = "com.vivo.pushclient.action.RECEIVE_REG_ID";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_REG_ID = "reg_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
            if (message instanceof UPSNotificationMessage) {
                onNotificationMessageClicked(context, (UPSNotificationMessage) message);
            }
        } else if (ACTION_REG_ID.equals(intent.getAction())) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        }
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String regId);
}
