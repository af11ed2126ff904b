package com.cydalin.ui.device.activity;

import android.os.Handler;
import android.os.Message;

class ScanDeviceActivity$3 extends Handler
{
  final ScanDeviceActivity activity;

  float alpha = 0.03F;

  ScanDeviceActivity$3(ScanDeviceActivity activity)
  {
    this.activity = activity;
  }

  // Each step lowers the alpha by 0.01; below 0.01 it is reset and the next step waits 500 ms.
  @Override
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 100:
      // Messages are not re-sent while animationStopped is set, so the cycle ends there. Values
      // passed step 0.03, 0.02, about 0.01, subject to float rounding.
      if (ScanDeviceActivity.animationStopped)
      {
        return;
      }
      if (this.alpha < 0.01F)
      {
        this.alpha = 0.03F;
        sendEmptyMessageDelayed(100, 500L);
      }
      else {
        ScanDeviceActivity.access$6900(this.activity, this.alpha);
        this.alpha -= 0.01F;
      }
      break;
    default:
      break;
    }
  }
}
