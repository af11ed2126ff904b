/*
 * Inflates getLayoutRes and passes the root to initViews. Only once the view exists does it
 * create, attach and start the presenter, after which initViewData runs. onDestroyView detaches
 * the presenter. The app.base presenter hook returns null, so subclasses work through this class's
 * own presenter field.
 */
package com.cydalin.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;

@Deprecated
public abstract class BasePresenterFragment<T extends BasePresenter> extends BaseFragment {

    protected T presenter;

    @Override
    public void onDestroyView() {
        if (null != presenter) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = createPresenter();
        if (null != presenter) {
            presenter.attachView(this);
            presenter.start();
        }
        // Runs after start(), so data loading can rely on a started presenter when one was
        // created.
        initViewData();
    }

    @Override
    public app.base.BasePresenter getPresenter() {
        return null;
    }

    protected abstract int getLayoutRes();

    protected abstract void initViews(View view);

    protected abstract void initViewData();

    protected abstract T createPresenter();

}
