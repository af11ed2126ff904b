package com.cydalin.ehouse.ui.usr.activity;

import com.cydalin.common.view.TitlebarCallback;

/**
 * Title bar of the steward list: back closes it.
 */
class StewardTitleCallback implements TitlebarCallback {
    final StewardListActivity activity;

    StewardTitleCallback(StewardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackClick() {
        activity.finish();
    }
}
