package com.cydalin.ehouse.ui.usr.activity;

import com.cydalin.common.OnCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.net.bean.StewardInfo;
import com.cydalin.ehouse.R;

import java.util.List;

/**
 * Answer to the steward query: the stewards fill the list, and the empty view shows when there
 * are none or the query failed.
 */
class StewardListCallback implements OnCallback<List<StewardInfo>> {
    final StewardListActivity activity;

    StewardListCallback(StewardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResultCallback(int code, List<StewardInfo> stewards) {
        if (activity.isFinishing()) {
            return;
        }
        activity.loadingHelper.dismiss();
        if (code != 200) {
            activity.loadingHelper.showError(ResourceUtils.getString(R.string.loading_stewards_failed));
        }
        boolean hasStewards = code == 200 && stewards != null && !stewards.isEmpty();
        activity.stewardAdapter.changeData(hasStewards ? stewards : null);
        activity.setListVisible(hasStewards);
    }
}
