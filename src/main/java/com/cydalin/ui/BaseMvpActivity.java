package com.cydalin.ui;

import android.os.Bundle;

import app.base.MvpPresenter;

/**
 * A screen with an MVP presenter made by createPresenter after its views are bound, started once
 * the screen is created and detached when it is destroyed.
 */
public abstract class BaseMvpActivity<P> extends BaseActivity {

    protected P presenter;

    protected abstract P createPresenter();

    /**
     * The screen's presenter is driven here through MvpPresenter, so the base lifecycle hooks get
     * it only when it is also a BasePresenter.
     */
    @Override
    public app.base.BasePresenter getPresenter() {
        return presenter instanceof app.base.BasePresenter ? (app.base.BasePresenter) presenter : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made once setUp and bindViews have read the intent: the screens build their presenter
        // from the device id or device found there.
        presenter = createPresenter();
        if (presenter instanceof MvpPresenter) {
            ((MvpPresenter<?>) presenter).start();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter instanceof MvpPresenter) {
            ((MvpPresenter<?>) presenter).detachView();
        }
        super.onDestroy();
    }
}
