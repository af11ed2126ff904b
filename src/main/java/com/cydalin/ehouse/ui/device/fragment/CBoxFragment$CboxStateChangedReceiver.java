/*
 * Forwards broadcasts carrying the CBox upgrade-connected action to the owning CBoxFragment after
 * logging each action received. Null intents and any other action are dropped.
 */
package com.cydalin.ehouse.ui.device.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.util.Logger;

public class CBoxFragment$CboxStateChangedReceiver extends
        BroadcastReceiver {

    final CBoxFragment fragment;


    public CBoxFragment$CboxStateChangedReceiver(CBoxFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.info("CBoxActivity", "action:" + action);
        // Only this action is forwarded; the fragment itself then checks which device the
        // broadcast names.
        if ("com.cydalin.com.cbox.upgrade.connected".equals(action)) {
            fragment.handleCboxBroadcast(intent);
        }
    }
}
