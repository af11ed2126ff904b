package com.cydalin.ui.onekey.activity;

import android.view.View;

import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

class OnekeyIPCRecordTimeActivity$1 implements TitlebarClickListener {
   final OnekeyIPCRecordTimeActivity activity;

   OnekeyIPCRecordTimeActivity$1(OnekeyIPCRecordTimeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onButtonClick(TitlebarButton button, View view) {
      // Back also returns RESULT_OK with the current length instead of cancelling.
      if(button == TitlebarButton.LeftimgBtn) {
         this.activity.returnResult();
      }

   }
}
