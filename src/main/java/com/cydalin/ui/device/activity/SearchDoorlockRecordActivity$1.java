package com.cydalin.ui.device.activity;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchDoorlockRecordActivity$1 implements TextView.OnEditorActionListener
{
  final SearchDoorlockRecordActivity activity;

  SearchDoorlockRecordActivity$1(SearchDoorlockRecordActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    // actionId 3 is EditorInfo.IME_ACTION_SEARCH, which always runs a name search. Returning false
    // keeps the default editor handling.
    if (actionId == 3)
    {
      this.activity.hideKeyboard();
      this.activity.keyword = this.activity.searchInput.getText().toString();
      SearchDoorlockRecordActivity.access$8700(this.activity, true, false);
    }
    return false;
  }
}
