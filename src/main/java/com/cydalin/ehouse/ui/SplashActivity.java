/*
 * Shows the activity_splash layout and leaves its logic to SplashPresenter, which initData creates
 * and getPresenter returns; getPresenter yields null until initData has run.
 */
package com.cydalin.ehouse.ui;

import android.content.Intent;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.ehouse.R;

/**
 * 进程启动画面
 */
public class SplashActivity extends BaseActivity {

    private SplashPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initData() {
        presenter = new SplashPresenter(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * Results from activities started from here are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
