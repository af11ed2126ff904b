package com.cydalin.ui.device.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.util.Logger;

public class CBoxActivity$CboxStateChangedReceiver extends BroadcastReceiver {

    final CBoxActivity activity;

    public CBoxActivity$CboxStateChangedReceiver(CBoxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.log("CBoxActivity", "action:" + action);
        if ("com.cydalin.com.cbox.upgrade.connected".equals(action)) {
            CBoxActivity.handleStateBroadcast(activity, intent);
        }
    }
}
