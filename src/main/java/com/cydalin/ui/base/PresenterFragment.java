/*
 * Base fragment that acts as the view for a door lock presenter inside a PresenterActivity.
 * onCreate builds the presenter. When the intent is missing or no door lock is found, onCreate
 * removes the fragment and finishes the host; otherwise it attaches itself and calls initData. The
 * layout comes from getLayoutId and initView runs on the inflated view. onActivityCreated starts
 * the presenter and onDestroyView detaches it. Loading and message calls are handed to the host
 * activity.
 */
package com.cydalin.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.cydalin.spotmau.R;

import app.base.BaseFragment;

/**
 * Fragment 作为 View 的抽象基类
 */
public abstract class PresenterFragment<P extends DoorLockPresenterContract> extends BaseFragment implements BaseView {
    /**
     * Created in onCreate() and set back to null in onDestroyView(). It stays null when createPresenter() returns
     * null, so every use checks for null first.
     */
    protected P presenter;

    protected PresenterActivity activity;

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        // The presenter goes with the view, so a view recreated while the fragment instance is
        // kept gets no presenter until onCreate runs again.
        presenter = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // start() is skipped while presenter is null. That holds until onCreate() sets it, and again
        // after onDestroyView() clears it.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must return a PresenterActivity or this cast throws. getContext() and all the
        // forwarding methods below depend on this field.
        activity = (PresenterActivity) getActivity();
        // 如果设备不存在，直接退出
        if (activity.getIntent() == null) {
            // The fragment is removed before the host finishes, and the return skips
            // createPresenter and initData.
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
            activity.finish();
            return;
        }

        presenter = createPresenter();
        if (presenter != null) {
            if (!presenter.hasDoorLock()) {
                // Only this branch shows the invalid-device message; a missing intent finishes
                // without one.
                showMessage(R.string.global_invalid_device);
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commit();
                activity.finish();
                return;
            }
            setData(presenter);
            presenter.attachView(this);
        }
        // Also runs when createPresenter returned null, so initData must cope with a null
        // presenter.
        initData();
    }

    protected abstract P createPresenter();

    @Override
    public app.base.BasePresenter getPresenter() {
        // Returns null for the app.base presenter type; the typed presenter comes from
        // getPresenter2.
        return null;
    }

    @Override
    public Context getContext() {
        // This is the host activity set in onCreate, so it is null before onCreate runs.
        return activity;
    }

    public P getPresenter2() {
        return presenter;
    }

    public abstract int getLayoutId();

    public abstract void initData();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public abstract void initView(View view);

    @Override
    public void showLoading(String text) {
        // The loading state lives in the host activity, so the fragment and its host use one
        // indicator.
        activity.showLoading(text);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The fade animation is applied on the host right after launching, in place of the default
        // transition.
        activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    public void showMessage(String msg) {
        activity.showMessage(msg);
    }

    @Override
    public void showMessage(int resId) {
        activity.showMessage(resId);
    }

    @Override
    public void dismissLoading() {
        activity.dismissLoading();
    }

    @Override
    public boolean isLoadingShown() {
        return activity.isLoadingShown();
    }

    public void setData(Object data) {
    }
}
