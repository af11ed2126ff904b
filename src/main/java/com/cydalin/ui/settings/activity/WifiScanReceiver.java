package com.cydalin.ui.settings.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * Hears the end of the scan that TripTrackActivity started, closes its loading tip and shows the
 * network list. Results that arrive while no scan of this screen is running are ignored.
 */
class WifiScanReceiver extends BroadcastReceiver {
    final TripTrackActivity activity;

    WifiScanReceiver(TripTrackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            return;
        }
        if (activity.isScanning) {
            activity.isScanning = false;
            activity.loadingHelper.dismissLoading();
            activity.showWifiDialog();
        }
    }
}
