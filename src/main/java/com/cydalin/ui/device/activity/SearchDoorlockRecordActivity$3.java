package com.cydalin.ui.device.activity;

import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class SearchDoorlockRecordActivity$3 implements PullToRefreshBase.OnRefreshListener2<ExpandableListView>
{
  final SearchDoorlockRecordActivity activity;

  SearchDoorlockRecordActivity$3(SearchDoorlockRecordActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
  {
    // Pull-down loads nothing and only ends the gesture.
    this.activity.completeRefresh();
  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
  {
    // Pull-up repeats the last search type and appends the next page.
    SearchDoorlockRecordActivity.access$8700(this.activity, this.activity.searchByName, true);
  }
}
