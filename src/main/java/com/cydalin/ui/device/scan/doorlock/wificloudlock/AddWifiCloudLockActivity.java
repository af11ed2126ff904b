/*
 * Hosts the WiFi cloud lock add flow: sets up the title bar, puts the step-two guide into the
 * fragment container and sends back presses through the fragment back stack. Right-text taps go to
 * the listener last set through setTitlebarListener, and the back icon always closes the activity.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import com.cydalin.common.ActivityCallback;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class AddWifiCloudLockActivity extends BaseActivity {
    /**
     * Null until a listener is set; right-text taps are dropped while it is null.
     */
    private ActivityCallback titlebarListener;

    @Override
    public void onBackPressed() {
        // Step two is added without a back stack entry, so there the count is 0 and back closes
        // the activity; on step three the count is 1 and back returns to step two.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) finish();
        else getSupportFragmentManager().popBackStack();
    }

    @Override
    public void bindViews() {
        CustomTitlebar titleBar = findViewById(R.id.title_bar);
        titleBar.showBackAndTitle(getString(R.string.lock_add_wifi_lock_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        if (titlebarListener != null) titlebarListener.onTitlebarClick(v);
                        break;
                }
            }
        });
        WifiLockStepTwoFragment fragment = new WifiLockStepTwoFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void setTitlebarListener(ActivityCallback listener) {
        titlebarListener = listener;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lock_add_bluetooth_activity;
    }
}
