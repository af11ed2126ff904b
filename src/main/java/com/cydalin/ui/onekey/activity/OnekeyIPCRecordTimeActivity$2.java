package com.cydalin.ui.onekey.activity;

import com.cydalin.common.ResultCallback;

class OnekeyIPCRecordTimeActivity$2 implements ResultCallback<Long> {
   final OnekeyIPCRecordTimeActivity activity;

   OnekeyIPCRecordTimeActivity$2(OnekeyIPCRecordTimeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onResultCallback(int code, Long seconds) {
      // The dialog's value replaces the length with no range check and is returned at once.
      this.activity.recordSeconds = seconds;
      this.activity.returnResult();
   }
}
