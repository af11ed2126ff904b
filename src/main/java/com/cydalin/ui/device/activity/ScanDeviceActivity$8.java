/*
 * Forwards a click on any dialog button, whichever button it is, to the activity's
 * onDialogConfirmed.
 */
package com.cydalin.ui.device.activity;

import android.content.DialogInterface;

class ScanDeviceActivity$8 implements DialogInterface.OnClickListener
{
  final ScanDeviceActivity activity;

  ScanDeviceActivity$8(ScanDeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.onDialogConfirmed();
  }
}
