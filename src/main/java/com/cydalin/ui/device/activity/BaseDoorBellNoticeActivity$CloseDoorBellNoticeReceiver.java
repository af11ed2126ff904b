package com.cydalin.ui.device.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes a door bell notice screen when another one has been answered.
 */
public class BaseDoorBellNoticeActivity$CloseDoorBellNoticeReceiver extends BroadcastReceiver {

    final BaseDoorBellNoticeActivity activity;

    public BaseDoorBellNoticeActivity$CloseDoorBellNoticeReceiver(BaseDoorBellNoticeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.spotmau.doorbell.DIALOG_CLOSE".equals(intent.getAction())) {
            activity.closeDialog();
        }
    }
}
