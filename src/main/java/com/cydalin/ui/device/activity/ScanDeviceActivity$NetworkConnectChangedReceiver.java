/*
 * Reacts to Wi-Fi state-change broadcasts only while the activity's receiverEnabled flag is set. A
 * connected Wi-Fi calls onWifiConnected and may then start a scan. Any other Wi-Fi state calls
 * onWifiDisconnected. Other actions are ignored.
 */
package com.cydalin.ui.device.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.util.Logger;
import com.cydalin.common.util.NetworkUtils;

public class ScanDeviceActivity$NetworkConnectChangedReceiver extends BroadcastReceiver
{
  final ScanDeviceActivity activity;

  public ScanDeviceActivity$NetworkConnectChangedReceiver(ScanDeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if ((this.activity.receiverEnabled) && ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())))
    {
      Logger.log("ScanDeviceActivity", "network state is changed");

      if (NetworkUtils.isWifiConnected(this.activity))
      {
        this.activity.onWifiConnected();
        Logger.log("ScanDeviceActivity", "isFirst:" + this.activity.isFirst + " ismesure: " + this.activity.isMeasure + " checkEnviroment: ");
        // Because && short-circuits, checkEnvironment runs only while isFirst is true, and a scan
        // starts only if it also passes.
        if ((this.activity.isFirst) && (this.activity.checkEnvironment()))
          this.activity.startScan();
      }
      else
      {
        this.activity.onWifiDisconnected();
      }
    }
  }
}
