/*
 * Hosts the firmware upgrade screen: reads the "device_id" extra from the launching intent and
 * adds an UpgradeFragment built from it to the fragment container. It has no presenter of its own.
 */
package com.cydalin.ui.ipc.setting.upgrade;

import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;

/**
 * 设备升级信息通用Activity
 */
public class CommonUpgradeInfoActivity extends BaseActivity {
    @Override
    public void bindViews() {
        // A missing extra passes null on; the fragment then finds no device and finishes this
        // activity.
        String deviceId = getIntent().getStringExtra("device_id");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.fragment_container,
                UpgradeFragment.newInstance(deviceId),
                "UpgradeFragment");
        transaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dev_upgrade;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
