package com.cydalin.ui.device.activity;

import com.cydalin.business.device.bean.DoorlockRecord;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;

import java.util.List;

class SearchDoorlockRecordActivity$5
  implements ResultCallback
{
  final SearchDoorlockRecordActivity activity;
  final boolean isPullUp;

  SearchDoorlockRecordActivity$5(SearchDoorlockRecordActivity activity, boolean isPullUp)
  {
    this.activity = activity;
    this.isPullUp = isPullUp;
  }

  public void handleRecords(int code, List<DoorlockRecord> list)
  {
    Logger.log("SearchDoorlockRecordActivity", "getUnlockRecord:" + code + "data:" + list);
    // Loading is dismissed and any pull gesture ended for every reply.
    this.activity.loadingHelper.dismissLoading();
    // A non-200 code shows an error, but the list is still passed on, so a failed fresh search
    // shows the empty view.
    if (200 != code)
      this.activity.loadingHelper.showError(ResourceUtils.getString(2131099996));
    SearchDoorlockRecordActivity.access$7700(this.activity, list, this.isPullUp);
    this.activity.completeRefresh();
  }

  @Override
  public void onResultCallback(int code, Object result)
  {
    handleRecords(code, (List)result);
  }
}
