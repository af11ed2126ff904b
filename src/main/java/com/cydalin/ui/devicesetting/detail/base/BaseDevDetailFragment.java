/*
 * Base fragment for device detail screens, built around a presenter made from the "deviceId"
 * argument. initPresenter creates the presenter, attaches this view only when the presenter
 * reports ready, then calls initAfterCreate. startPresenter starts the presenter and onDestroy
 * detaches it. onViewCreated binds the views and calls onOffline when the device was not found.
 * Loading and message requests from the presenter go to the hosting BaseActivity.
 */
package com.cydalin.ui.devicesetting.detail.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.base.BasePresenter;
import com.cydalin.common.log.SpLogger;
import com.cydalin.ui.BaseActivity;

public abstract class BaseDevDetailFragment<P extends DevDetailPresenter> extends BaseFragment implements DevDetailView{
    protected P presenter;
    protected BaseActivity activity;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null){
            // Detaching drops the view reference; in BaseDevDetailPresenter it also destroys the
            // model, which removes its DeviceCenter listeners.
            presenter.detachView();
        }
        presenter = null;
        SpLogger.logDebug("BaseDevDetailFragment", "onDestroy");
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.createView(layoutInflater, viewGroup, bundle);
        return layoutInflater.inflate(getLayoutId(), viewGroup, false);
    }

    @Override
    public void startPresenter(Bundle savedInstanceState) {
        super.startPresenter(savedInstanceState);
        if(presenter != null){
            presenter.start();
        }
    }

    @Override
    public void initPresenter(Bundle savedInstanceState) {
        super.initPresenter(savedInstanceState);
        activity = (BaseActivity) getActivity();
        Bundle arguments = getArguments();
        if(arguments != null){
            // Without arguments the presenter stays null, and the null checks in the other
            // lifecycle methods skip it.
            presenter = createPresenter(arguments.getString("deviceId"));
            if(presenter != null && presenter.isReady()){
                presenter.attachView(this);
            }
        }
        initAfterCreate();
    }

    protected abstract P createPresenter(String deviceId);

    /*
    * 开放给子类实现
    * 在拿到context之后调用，此时presenter已经初始化完成
    * */
    public abstract void initAfterCreate();

    @Override
    public Context getContext() {
        // Returns the activity captured in initPresenter, so it is null before that call.
        return activity;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        if(presenter != null){
            if(!presenter.isReady()){
                onOffline();
            }
        }
    }

    public abstract int getLayoutId();
    public abstract void bindViews(View view);

    @Override
    public void showTip(String tip) {
        activity.showLoading(tip);
    }

    @Override
    public void showToastRes(int resId) {
        activity.showMessage(resId);
    }

    @Override
    public void showToast(String msg) {
        activity.showMessage(msg);
    }

    @Override
    public void hideLoading() {
        activity.dismissLoading();
    }
}
