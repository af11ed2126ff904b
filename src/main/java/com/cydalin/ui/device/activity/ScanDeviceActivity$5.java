/*
 * Listener for the activity's animation that acts only when the animation ends, sending message
 * 100 to the activity's handler; start and repeat events are ignored.
 */
package com.cydalin.ui.device.activity;

import android.view.animation.Animation;

class ScanDeviceActivity$5 implements Animation.AnimationListener
{
  final ScanDeviceActivity activity;

  ScanDeviceActivity$5(ScanDeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animation animation)
  {
    this.activity.handler.sendEmptyMessage(100);
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
  }
}
