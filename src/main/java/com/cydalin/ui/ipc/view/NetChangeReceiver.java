/*
 * Watches connectivity broadcasts for one IpcNetSwitchView and hides it when the active network is
 * missing, not connected or not mobile. It only ever hides the view; showing it is done elsewhere.
 */
package com.cydalin.ui.ipc.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

/**
 * Hides the network type tip once the phone leaves the mobile network.
 */
class NetChangeReceiver extends BroadcastReceiver {

    private final IpcNetSwitchView view;

    NetChangeReceiver(IpcNetSwitchView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Any of the three cases hides the tip; a connected mobile network leaves it as it is.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            view.setVisibility(View.GONE);
        }
    }
}
