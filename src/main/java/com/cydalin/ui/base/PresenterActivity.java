/*
 * Base activity that acts as the view for a door lock presenter. isReady() creates the presenter.
 * If the presenter's model found a door lock, isReady() passes the presenter to setData and
 * attaches this activity; otherwise it shows an invalid-device message and finishes. onCreate
 * starts the presenter if one exists by then, and onDestroy detaches it. Touch events go to each
 * registered touch listener before normal dispatch.
 */
package com.cydalin.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import com.cydalin.common.ActivityCallback;
import com.cydalin.common.TouchListener;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Activity 作为 View 的基类
 */
public abstract class PresenterActivity<P extends DoorLockPresenterContract> extends BaseActivity implements BaseView {

    protected P presenter;
    protected ActivityCallback titleBar;
    private ArrayList<TouchListener> touchListeners = new ArrayList<>(5);

    public void setTitleBar(ActivityCallback titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchListener listener : touchListeners)
            listener.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter is still null if isReady() has not run yet or createPresenter() returned null.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        // Nulling after detachView keeps later callbacks from reaching a detached presenter.
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected boolean isReady() {
        if (!super.isReady()) {
            return false;
        }
        // 如果设备不存在，直接退出
        if (getIntent() == null) {
            showMessage(R.string.global_invalid_device);
            finish();
            return false;
        }

        presenter = createPresenter();
        if (presenter == null) {
            // A null presenter is allowed; the screen carries on without the door lock check.
            return true;
        }

        // The device check comes before attachView, so a view is attached only to a presenter
        // whose model found a door lock.
        if (presenter.hasDoorLock()) {
            setData(presenter);
            presenter.attachView(this);
        } else {
            showMessage(R.string.global_invalid_device);
            finish();
            return false;
        }

        return true;
    }

    @Override
    public Context getContext() {
        return this;
    }

    protected abstract P createPresenter();

    public void setData(Object data) {
    }
}
