package com.cydalin.ehouse.ui.usr.activity;

import com.cydalin.common.view.TitlebarCallback;

/**
 * Title bar of the real-name form: back closes it.
 */
class TitleBackListener implements TitlebarCallback {
    final RealNameAuthActivity activity;

    TitleBackListener(RealNameAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackClick() {
        activity.finish();
    }
}
