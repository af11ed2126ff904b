/*
 * Stand-in for the Huawei push SDK (com.huawei.hms.support.api.push, not served by Maven
 * Central). A BroadcastReceiver (declared in the manifest for its ACTION_ constants) that hands
 * the token, message, push state or notification event carried by the Intent to the matching
 * callback. No Huawei push service sends to it through the stand-in.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MSG = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String ACTION_EVENT = "com.huawei.intent.action.PUSH_EVENT";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MSG = "msg_data";
    public static final String EXTRA_STATE = "push_state";
    public static final String EXTRA_EVENT = "event_type";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN,
        PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_TOKEN.equals(action)) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if (ACTION_PUSH_MSG.equals(action)) {
            byte[] msg = intent.getByteArrayExtra(EXTRA_MSG);
            onPushMsg(context, msg == null ? new byte[0] : msg, extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, intent.getBooleanExtra(EXTRA_STATE, false));
        } else if (ACTION_EVENT.equals(action)) {
            String name = intent.getStringExtra(EXTRA_EVENT);
            for (Event event : Event.values()) {
                if (event.name().equals(name)) {
                    onEvent(context, event, extras);
                }
            }
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    /** Events the app does not handle itself end here. */
    public void onEvent(Context context, Event event, Bundle extras) {
        Log.d("PushReceiver", "event not handled: " + event);
    }
}
