/*
 * Base screen that runs a fixed setup sequence in onCreate and forwards each lifecycle callback to
 * the subclass's presenter whenever getPresenter returns one. Subclasses supply readiness, layout,
 * views and presenter through the abstract methods.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.cydalin.common.log.SpLogger;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends FragmentActivity implements BaseView {

    protected Activity activity;

    /**
     * When false, onCreate returns right after logging, so no layout is set, no view hooks run and
     * the presenter's onCreate is skipped; later callbacks still reach the presenter.
     */
    protected abstract boolean isReady();

    /**
     * 获取 xml 资源 id
     */
    public abstract int getLayoutId();

    public void setUp(){}

    /**
     * 在此绑定控件
     */
    public abstract void bindViews();

    /**
     * 在此初始化控件
     */
    protected abstract void initViews();

    public abstract BasePresenter getPresenter();

    /**
     * 日志的tag名
     */
    private String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpLogger.logDebug(tag+" onCreate");

        activity = this;

        if (!isReady()) return;

        setContentView(getLayoutId());

        // initViews runs before setUp and bindViews, so it cannot rely on anything bindViews sets
        // up.
        initViews();
        setUp();
        bindViews();

        // getPresenter is called twice here and in each callback below, so it should return the
        // same instance every time.
        if (getPresenter() != null) {
            getPresenter().onCreate();
        }
    }

    @Override
    protected void onDestroy() {
        SpLogger.logDebug(tag+" onDestroy");

        // The presenter is notified before super in onDestroy, onPause and onStop, and after super
        // in onResume, onRestart and onStart.
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        SpLogger.logDebug(tag+" onPause");

        if (getPresenter() != null) {
            getPresenter().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpLogger.logDebug(tag+" onResume");

        if (getPresenter() != null) {
            getPresenter().onResume();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (getPresenter() != null) {
            getPresenter().onRestart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (getPresenter() != null) {
            getPresenter().onStart();
        }

    }

    @Override
    protected void onStop() {
        if (getPresenter() != null) {
            getPresenter().onStop();
        }
        super.onStop();
    }

}
