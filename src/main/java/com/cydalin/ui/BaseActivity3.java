package com.cydalin.ui;

import android.os.Bundle;

import app.base.BasePresenter2;

/**
 * A screen with an MVP presenter made by createPresenter before its views are bound, started once
 * the screen is created and detached when it is destroyed.
 */
public abstract class BaseActivity3<P> extends BaseActivity {

    protected P presenter;

    protected abstract P createPresenter();

    /**
     * The screen's presenter is driven here through BasePresenter2, so the base lifecycle hooks get
     * it only when it is also a BasePresenter.
     */
    @Override
    public app.base.BasePresenter getPresenter() {
        return presenter instanceof app.base.BasePresenter ? (app.base.BasePresenter) presenter : null;
    }

    @Override
    protected boolean isReady() {
        presenter = createPresenter();
        return super.isReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter instanceof BasePresenter2) {
            ((BasePresenter2<?>) presenter).start();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter instanceof BasePresenter2) {
            ((BasePresenter2<?>) presenter).detachView();
        }
        super.onDestroy();
    }
}
