package com.cydalin.ui.onekey.activity;

import android.text.TextUtils;
import android.widget.Toast;

class OnekeyEditBaseActivity$4$1 implements Runnable {
   final OnekeyEditBaseActivity$4 owner;

   OnekeyEditBaseActivity$4$1(OnekeyEditBaseActivity$4 owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      // An empty message skips the toast, but the loading dialog is dismissed either way.
      if(!TextUtils.isEmpty(this.owner.activity.errorMessage)) {
         Toast.makeText(this.owner.activity, this.owner.activity.errorMessage, Toast.LENGTH_SHORT).show();
      }

      this.owner.activity.dismissLoading2();
   }
}
