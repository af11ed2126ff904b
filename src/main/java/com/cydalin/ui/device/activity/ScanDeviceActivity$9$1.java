/*
 * Runs one countdown tick on the activity's handler. It lowers remainingSeconds by one and shows
 * the seconds left in the status text. At zero it shows the end text and reports to onScanFinished
 * whether foundDevices holds any device.
 */
package com.cydalin.ui.device.activity;

import android.util.Log;

class ScanDeviceActivity$9$1
  implements Runnable
{
  final ScanDeviceActivity$9 timerTask;

  ScanDeviceActivity$9$1(ScanDeviceActivity$9 timerTask)
  {
    this.timerTask = timerTask;
  }

  @Override
  public void run()
  {
    this.timerTask.activity.remainingSeconds -= 1;

    // Only an exact zero ends the countdown, so with 3 seconds left the scan ends on the third
    // tick.
    if (this.timerTask.activity.remainingSeconds == 0) {
      Log.d("scandevice", "scandevice  stop  find");
      this.timerTask.activity.scanStatusText.setText("扫描结束");
      this.timerTask.activity.onScanFinished(this.timerTask.activity.foundDevices.size() > 0);
    }
    else {
      this.timerTask.activity.scanStatusText.setText("正在扫描新设备..." + "(" + this.timerTask.activity.remainingSeconds + "s)");
    }
  }
}
