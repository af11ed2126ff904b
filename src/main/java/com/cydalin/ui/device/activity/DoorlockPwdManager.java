/*
 * Screen that only inflates a fixed layout resource; it sets up no views and has no presenter.
 */
package com.cydalin.ui.device.activity;

import app.base.BasePresenter;
import com.cydalin.ui.BaseSpotmauActivity;

public class DoorlockPwdManager extends BaseSpotmauActivity {
    @Override
    public int getLayoutId() {
        return 2130903076;
    }

    @Override
    public void initViews() {
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
