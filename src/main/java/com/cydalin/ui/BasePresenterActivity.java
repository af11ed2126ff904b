/*
 * Builds its presenter from createPresenter during onCreate, attaches this activity as the view
 * and starts it, then detaches it in onDestroy before the superclass teardown; a null presenter
 * skips both steps.
 */
package com.cydalin.ui;

import android.os.Bundle;

@Deprecated
public abstract class BasePresenterActivity<T extends BasePresenter> extends BaseActivity  {

    protected T presenter;

    /**
     * 创建Presenter
     */
    protected abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (null != presenter) {
            presenter.attachView(this);
            presenter.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (null != presenter) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
