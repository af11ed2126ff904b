package com.cydalin.ui.entrance.activity;

import android.view.View;

class FeedBackActivity$6 implements View.OnClickListener {
   final FeedBackActivity activity;

   FeedBackActivity$6(FeedBackActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      // Typing starts at the newest reply: the list keeps to the bottom while the keyboard opens.
      this.activity.setTranscriptEnabled(true);
   }
}
