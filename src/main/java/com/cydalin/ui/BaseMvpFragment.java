package com.cydalin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.MvpPresenter;

import com.cydalin.ui.guide.BaseSplashFragment;

/**
 * Fragment as the view of an MVP presenter. The presenter is made in onCreate when hasPresenter()
 * allows it (else the host closes), started once the views are bound, and detached with the view.
 * Loading and toasts go through the host BaseActivity; the status bar follows BaseSplashFragment.
 */
public abstract class BaseMvpFragment<P extends MvpPresenter> extends BaseSplashFragment {

    protected P presenter;

    /**
     * Whatever the presenter needs is in place (arguments, device); false closes the host.
     */
    protected boolean hasPresenter() {
        return true;
    }

    protected abstract P createPresenter();

    protected abstract void initView(View root);

    /**
     * The content view; subclasses either override this or onCreateView itself.
     */
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasPresenter()) {
            presenter = createPresenter();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    public BaseActivity getHostActivity() {
        Activity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    public void showLoadingMessage(int resId) {
        if (getHostActivity() != null) {
            getHostActivity().showLoading(getString(resId));
        }
    }

    public void hideLoading() {
        if (getHostActivity() != null) {
            getHostActivity().dismissLoading();
        }
    }

    public void showToastResource(int resId) {
        if (getHostActivity() != null) {
            getHostActivity().showToastResource(resId);
        }
    }

    public void showMessage(String message) {
        if (getHostActivity() != null) {
            getHostActivity().showMessage(message);
        }
    }
}
