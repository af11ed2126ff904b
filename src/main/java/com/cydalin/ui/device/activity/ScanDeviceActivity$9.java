/*
 * Timer task that passes each tick to the activity's handler, so the countdown step runs on that
 * handler's thread.
 */
package com.cydalin.ui.device.activity;

import java.util.TimerTask;

class ScanDeviceActivity$9 extends TimerTask
{
  final ScanDeviceActivity activity;

  ScanDeviceActivity$9(ScanDeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.handler.post(new ScanDeviceActivity$9$1(this));
  }
}
