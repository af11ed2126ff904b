/*
 * Watches Wi-Fi network state broadcasts for the scan screen it was built with. When a network is
 * available, it hides the connect dialog. If no scan has run yet and checkEnvironment passes, it
 * then starts the first scan. When no network is available it shows the connect dialog instead,
 * and it ignores every other broadcast action.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.cydalin.common.util.Logger;
import com.cydalin.common.util.NetworkUtils;

/**
 * 网络连接广播器
 */
public class ScanDeviceActivity$NetworkConnectChangedReceiver extends BroadcastReceiver {


	/**
	 * Activity whose package-visible fields and methods this receiver reads and calls; set once
	 * when it is constructed.
	 */
	final ScanDeviceActivity activity;

	public ScanDeviceActivity$NetworkConnectChangedReceiver(ScanDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			Logger.d("ScanDeviceActivityN", "network state is changed");
			if (NetworkUtils.isNetworkAvailable(activity)) {
				activity.dismissConnectDialog();

				Logger.d("ScanDeviceActivityN", "isFirst:" + activity.isFirstScan + " ismesure: "
						+ activity.isMeasuring + " checkEnviroment: ");
				// 首次扫描且环境满足时，自动开始扫描
				if (activity.isFirstScan && activity.checkEnvironment()) {
					activity.startScan();
				}
			} else {
				activity.showConnectDialog();
			}

		}
	}
}
