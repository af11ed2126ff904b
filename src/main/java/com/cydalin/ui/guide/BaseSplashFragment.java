/*
 * Base for splash screens that can ask the hosting BaseActivity to recolor the status bar, on the
 * first resume and each time the fragment is shown again, but only once setLightStatusBar(true)
 * has been called.
 */
package com.cydalin.ui.guide;

import app.base.BaseFragment;
import app.base.BasePresenter;

import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;

public abstract class BaseSplashFragment extends BaseFragment {
    private boolean lightStatusBar;
    private boolean firstResume = true;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && lightStatusBar) {
            ((BaseActivity) getActivity()).setStatusBarColor(getStatusBarColor());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // firstResume is cleared only when the color is actually applied, so enabling the flag
        // after an earlier resume still takes effect on the next one.
        if (firstResume && lightStatusBar) {
            firstResume = false;
            ((BaseActivity) getActivity()).setStatusBarColor(getStatusBarColor());
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Subclasses override this to supply a color resource; white is the default.
     */
    protected int getStatusBarColor() {
        return R.color.public_color_white;
    }

    public void setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
    }
}
