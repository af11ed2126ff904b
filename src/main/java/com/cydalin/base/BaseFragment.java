package com.cydalin.base;

import android.app.Fragment;

import app.base.BasePresenter;

/**
 * Fragment of the BaseActivity screens. Its lifecycle is forwarded to the controller from
 * getUIMainController and to the presenter from getPresenter (made once by createPresenter);
 * either may be null.
 */
public abstract class BaseFragment extends Fragment {
    private BasePresenter presenter;

    /**
     * The controller that does this fragment's work, or null.
     */
    public BaseController getUIMainController() {
        return null;
    }

    /**
     * Makes the presenter; called once, by the first getPresenter.
     */
    public BasePresenter createPresenter() {
        return null;
    }

    public BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    /**
     * A command from the hosting activity; fragments that take commands override this.
     */
    public void sendCommand(int commandType, String extra) {
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseController controller = getUIMainController();
        if (controller != null) {
            controller.onStart();
        }
        if (getPresenter() != null) {
            getPresenter().onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseController controller = getUIMainController();
        if (controller != null) {
            controller.onResume();
        }
        if (getPresenter() != null) {
            getPresenter().onResume();
        }
    }

    @Override
    public void onPause() {
        if (getPresenter() != null) {
            getPresenter().onPause();
        }
        BaseController controller = getUIMainController();
        if (controller != null) {
            controller.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (getPresenter() != null) {
            getPresenter().onStop();
        }
        BaseController controller = getUIMainController();
        if (controller != null) {
            controller.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
        BaseController controller = getUIMainController();
        if (controller != null) {
            controller.onDestory();
        }
        super.onDestroy();
    }
}
