/*
 * Stand-in for the OPPO push SDK (com.coloros.mcssdk, not served by any registry). A Service
 * (declared in the manifest) that hands the message carried by its start Intent in
 * EXTRA_MESSAGE to the matching processMessage. No OPPO push service sends to it through the
 * stand-in.
 */
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushService extends Service {
    private static final String TAG = "PushService";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object message = intent == null ? null : intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof AppMessage) {
            processMessage(this, (AppMessage) message);
        } else if (message instanceof SptDataMessage) {
            processMessage(this, (SptDataMessage) message);
        } else if (message instanceof CommandMessage) {
            processMessage(this, (CommandMessage) message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, AppMessage message) {
        Log.d(TAG, "app message: " + message.getTitle());
    }

    public void processMessage(Context context, SptDataMessage message) {
        Log.d(TAG, "data message: " + message.getDescription());
    }

    public void processMessage(Context context, CommandMessage message) {
        Log.d(TAG, "command message: " + message.getParams());
    }
}
