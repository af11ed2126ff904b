package com.cydalin.ui.device.activity;

import android.view.View;
import android.widget.ExpandableListView;

class SearchDoorlockRecordActivity$4 implements ExpandableListView.OnGroupClickListener
{
  final SearchDoorlockRecordActivity activity;

  SearchDoorlockRecordActivity$4(SearchDoorlockRecordActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Groups open and close through their arrow only (RecordView.onArrowClick), so a tap on the
   * group row itself is consumed.
   */
  @Override
  public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
  {
    return true;
  }
}
