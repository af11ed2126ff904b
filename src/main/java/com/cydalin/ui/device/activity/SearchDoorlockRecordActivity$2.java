package com.cydalin.ui.device.activity;

import android.text.Editable;
import android.text.TextWatcher;

class SearchDoorlockRecordActivity$2 implements TextWatcher
{
  final SearchDoorlockRecordActivity activity;

  SearchDoorlockRecordActivity$2(SearchDoorlockRecordActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  @Override
  public void afterTextChanged(Editable editable)
  {
    SearchDoorlockRecordActivity.access$7200(this.activity, editable);
  }
}
