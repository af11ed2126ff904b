/*
 * An activity that only shows the activity_doorbell_bind layout: initViews sets nothing up and
 * getPresenter returns null.
 */
package com.cydalin.ui.ipc.activity;

import com.cydalin.spotmau.R;
import app.base.BasePresenter;
import com.cydalin.ui.BaseSpotmauActivity;

/**
 * 门铃绑定
 */
public class DoorbellBindActivity extends BaseSpotmauActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_doorbell_bind;
    }

    @Override
    public void initViews() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
