/*
 * Tracks the current Wi-Fi identifier in a static gatewayId shared by this broadcast receiver and
 * NetworkChangeCallback. It calls DeviceSourceNode.notifyMatch only when that identifier changes.
 */
package com.cydalin.business.center.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.coredev.devmgr.DeviceSourceNode;
import com.cydalin.spotmau.main.App;

public class NetworkStateReceiver extends BroadcastReceiver {
	private static String gatewayId;

	public static void updateGateway(Context context) {
		SpLogger.logDebug("NetworkStateReceiver", "on net work change");
		try {
			String wifi = NetworkUtils.getCurrentWifi(context);
			// The first call always notifies because gatewayId starts as null. If wifi is null,
			// every call notifies again, since gatewayId is then stored as null.
			if(gatewayId == null || !gatewayId.equals(wifi)){
				DeviceSourceNode.notifyMatch(wifi);
				gatewayId = wifi;
			}
		} catch (Exception e){
			SpLogger.logError("NetworkStateReceiver", "ex=" + Log.getStackTraceString(e));
		}
	}

    @Override
    public void onReceive(Context context, Intent intent) {

		// Broadcasts that arrive before the app has initialized are ignored, and no gateway is
		// recorded for them.
		if(!App.getInstance().isInitialized()){
			return;
		}

		String action = intent.getAction();
    	SpLogger.logDebug("NetworkStateReceiver", "connection receive() action: " + action + ", currentGatewayId=" + gatewayId);
		if(!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			return;
		}

		updateGateway(context);
    }



}
