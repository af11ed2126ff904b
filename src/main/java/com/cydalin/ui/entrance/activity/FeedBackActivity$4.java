package com.cydalin.ui.entrance.activity;

import android.view.View;

class FeedBackActivity$4 implements View.OnClickListener {
   final FeedBackActivity activity;

   FeedBackActivity$4(FeedBackActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      // The text is sent even when empty, and the field is cleared after sending.
      this.activity.presenter.sendText(this.activity.inputText.getText().toString());
      this.activity.inputText.setText("");
   }
}
