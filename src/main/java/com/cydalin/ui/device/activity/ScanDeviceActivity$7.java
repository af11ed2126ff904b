/*
 * Handles the Wi-Fi dialog's buttons. The right button passes the dialog's SSID and password to
 * the activity, starts a scan if checkEnvironment passes, and then dismisses the dialog. The left
 * button only dismisses it. The ssid button opens the system Wi-Fi settings with request code
 * 2001.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;

import com.cydalin.ui.view.SsidDialogButton;
import com.cydalin.ui.view.DialogClickListener;
import com.cydalin.ui.view.DialogData;

class ScanDeviceActivity$7 implements DialogClickListener
{
  final ScanDeviceActivity activity;

  ScanDeviceActivity$7(ScanDeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onDialogButtonClick(SsidDialogButton button, DialogData data)
  {
    switch (button)
    {
    default:
      return;
    case rightButton:
      ScanDeviceActivity.access$7200(this.activity, this.activity.wifiDialog.getSsid(), this.activity.wifiDialog.getPassword());
      if (this.activity.checkEnvironment())
      {
        this.activity.startScan();
      }
      this.activity.wifiDialog.dismiss();
      return;
    case leftButton:
      this.activity.wifiDialog.dismiss();
      return;
    // The ssid button leaves the switch and reaches the settings call below, because every other
    // case returns first.
    case ssidButton:
    }
    this.activity.startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 2001);
  }
}
