/*
 * Receives broadcasts on notifyAction sent by notification PendingIntents and routes them by
 * boolean extra. A click goes to MessageNotifyManager.onNotifyClick, a deletion to onNotifyRemove,
 * and a reject cancels the notification named by NOTIFY_ID. The checks run in that order, so an
 * intent with several flags takes the first match; one with none is ignored.
 */
package com.cydalin.ui.message.notify;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageNotifyReceiver extends BroadcastReceiver {
    public static String notifyAction = "com.cydalin.message.notify";
    public static final String KEY_CONTENT = "CONTENT";
    public static final String KEY_DELETE = "DELETE";
    public static final String KEY_REJECT = "REJECT";

    /**
     * Click and delete intents share one action and differ only in extras, so PendingIntents built
     * from them need distinct request codes to stay apart.
     */
    public static Intent buildContentIntent() {
        Intent intent = new Intent(notifyAction);
        intent.putExtra(KEY_CONTENT, true);
        return intent;
    }

    public static Intent buildDeleteIntent() {
        Intent intent = new Intent(notifyAction);
        intent.putExtra(KEY_DELETE, true);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.getBooleanExtra(KEY_CONTENT, false)) {
            MessageNotifyManager.getInstance().onNotifyClick(intent);
        } else if (intent.getBooleanExtra(KEY_DELETE, false)) {
            MessageNotifyManager.getInstance().onNotifyRemove(intent);
        } else if (intent.getBooleanExtra(KEY_REJECT, false)) {
            int notifyId = intent.getIntExtra("NOTIFY_ID", -1);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(notifyId);
        }
    }
}
