package com.cydalin.business.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the download broadcasts of the app updater for EzService: progress updates the
 * notification bar, the end of the download (installing or failed) removes the notification.
 */
public class UpgradeReceiver extends BroadcastReceiver {

    private final EzService service;

    public UpgradeReceiver(EzService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.e1719.app.upgrade".equals(action)) {
            if (intent.hasExtra("progress")) {
                service.updateProgress(intent.getIntExtra("progress", 0));
            }
        } else if ("com.e1719.app.upgrade.installing".equals(action)
                || "com.e1719.app.upgrade.installerr".equals(action)) {
            service.notificationManager.cancel(service.notificationId);
        }
    }
}
