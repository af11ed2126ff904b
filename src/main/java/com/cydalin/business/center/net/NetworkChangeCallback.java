/*
 * Network callback that reruns the gateway check in NetworkStateReceiver with the application
 * context whenever a network becomes available.
 */
package com.cydalin.business.center.net;

import android.net.ConnectivityManager;
import android.net.Network;

import com.cydalin.spotmau.main.App;

public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
	@Override
	public void onAvailable(Network network) {
		super.onAvailable(network);
		NetworkStateReceiver.updateGateway(App.getInstance().getAppContext());
	}
}
