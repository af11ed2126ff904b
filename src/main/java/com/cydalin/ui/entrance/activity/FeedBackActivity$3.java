package com.cydalin.ui.entrance.activity;

import android.view.View;

class FeedBackActivity$3 implements View.OnClickListener {
   final FeedBackActivity activity;

   FeedBackActivity$3(FeedBackActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      // presenter is read at click time, not when the listener is created.
      this.activity.presenter.onAlbumClick();
   }
}
