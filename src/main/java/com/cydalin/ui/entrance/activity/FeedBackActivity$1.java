package com.cydalin.ui.entrance.activity;

import com.cydalin.ui.view.CustomTitlebar;

class FeedBackActivity$1 implements CustomTitlebar.ButtonOnClickCallback {
   final FeedBackActivity activity;

   FeedBackActivity$1(FeedBackActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onButtonBackClick() {
      this.activity.finish();
   }
}
