/*
 * Shows the settings screen for one device by hosting a DeviceSettingFragment for the "device_id"
 * extra. bindViews closes the screen with an invalid-device message when the id resolves to no
 * device. Otherwise it titles the screen by category and adds the fragment only when the container
 * does not already hold one.
 */
package com.cydalin.ui.device.activity;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.cbox.check.DeviceSettingFragment;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 设备信息设置
 */
public class DeviceInfoSettingActivity extends BaseActivity {
    private CustomTitlebar titlebar;

    //设置信息为设备设置
    private DeviceSettingFragment infoFragment;

    @Override
    public void bindViews() {
        String deviceId = getIntent().getStringExtra("device_id");
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device == null) {
            showMessage(ResourceUtils.getString(R.string.global_invalid_device));
            finish();
            return;
        }

        titlebar = findViewById(R.id.tb_device_info_titlebarview);

        //设备是否是中控设备还是其它设备判断标题
        if(device.category == CategoryType.CentralBox){
            titlebar.showBackAndTitle(getString(R.string.device_set_box));
        }else {
            titlebar.showBackAndTitle(getString(R.string.device_info));
        }

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn, View v) {
                switch (btn) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });

        //获取Fragment管理器
        FragmentManager fragmentManager = getSupportFragmentManager();
        //布局的定位ID找到片段管理器的片段
        infoFragment = (DeviceSettingFragment) fragmentManager.findFragmentById(R.id.fl_device_info_content);
        //未找到时创建并添加
        if (infoFragment == null) {
            // The FragmentManager restores its fragments when the activity is recreated. The
            // lookup then finds the existing fragment, so this add runs only on a fresh start and
            // no second copy is put in the container.
            infoFragment = DeviceSettingFragment.newInstance(deviceId);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fl_device_info_content,infoFragment);
            transaction.commit();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_info_settings;
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
