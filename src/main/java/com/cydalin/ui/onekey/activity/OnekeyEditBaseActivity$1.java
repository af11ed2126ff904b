package com.cydalin.ui.onekey.activity;

import android.view.View;

import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

class OnekeyEditBaseActivity$1 implements TitlebarClickListener {
   final OnekeyEditBaseActivity activity;

   OnekeyEditBaseActivity$1(OnekeyEditBaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onButtonClick(TitlebarButton button, View view) {
      // The left button leaves without saving and the right button validates and saves. Other
      // buttons are ignored.
      switch(button) {
      case LeftimgBtn:
         this.activity.finish();
         break;
      case RighttvBtn:
         this.activity.validateAndSave();
         break;
      default:
         break;
      }

   }
}
