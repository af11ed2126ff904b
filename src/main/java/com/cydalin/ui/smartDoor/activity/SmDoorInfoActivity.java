/*
 * Hosts one content fragment for a device, chosen from the int "type" extra, under a title bar
 * that shows the "title" extra. The type selects either the door user list or the device setting
 * fragment, and both are built with the same device id. bindViews reads the extras, builds the
 * title bar and fragment, and then pushes the cached real-time status into the fragment. Later
 * connection changes, status updates and activity results are forwarded to that fragment, but only
 * while it is added and, for device events, is a SmartDoorBaseFragment.
 */
package com.cydalin.ui.smartDoor.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseFragment;
import app.base.BasePresenter;

import com.cydalin.spotmau.R;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.ui.cbox.check.DeviceSettingFragment;
import com.cydalin.ui.smartdoor.fragment.DoorUserListFragment;
import com.cydalin.ui.smartdoor.fragment.SmartDoorBaseFragment;
import com.cydalin.ui.smartDoor.bean.SmDoorSettingType;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 门锁通用信息页，通过 type 区分：用户列表、基础配置。
 */
public class SmDoorInfoActivity extends DeviceBaseActivity {
    private SmDoorSettingType settingType;
    private BaseFragment contentFragment;
    private String title;

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_info;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState deviceState) {
        // A live BLE link is reported as Connected; otherwise the fragment receives the Remote
        // adapter's state, so the deviceState argument itself is never passed on.
        if (device.isBLEConnected()) {
            dispatchConnectState(DeviceConnectState.Connected);
        } else {
            dispatchConnectState(device.getDeviceConnectState(AdapterType.Remote));
        }
    }

    @Override
    public void onRealTimeStatusUpdated(LockStatus valueInfo) {
        dispatchRealTimeStatus(valueInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The hosted fragment gets every result after the base handling; nothing is forwarded when
        // no type matched and no fragment exists.
        if (contentFragment != null) contentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void bindViews() {
        // The extras must be read first because unregisterListeners switches on settingType and
        // shows title.
        if (!registerListeners()) {
            finish();
            return;
        }

        unregisterListeners();

        // 门锁界面需要主动更新一次界面
        LockStatus status = (LockStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
        dispatchRealTimeStatus(status);
    }

    /**
     * 获取界面相关设置
     *
     * @return Boolean true：初始化成功 false：初始化失败
     */
    private boolean registerListeners() {
        // A missing "type" extra is read as 0 before valueOf maps it.
        settingType = SmDoorSettingType.valueOf(getIntent().getIntExtra("type", 0));
        title = getIntent().getStringExtra("title");

        return true;
    }

    private void unregisterListeners() {
        // 标题栏右侧按钮交由 uiCallback 处理，其余按钮关闭页面
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_dlcok_info_titlebarview);
        titlebar.showBackAndTitle(title);
        // Only the right image button goes to the inherited uiCallback, and only if one is set;
        // every other button closes the page.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case RightimgBtn:
                        if (uiCallback != null) uiCallback.onView(v);
                        break;
                    default:
                        finish();
                        break;
                }
            }
        });

        // A type with no case leaves contentFragment null, so the page shows only the title bar
        // and all later dispatching is skipped.
        switch (settingType) {
            case from_user: {
                // 用户列表
                contentFragment = DoorUserListFragment.newInstance(device.id);
                break;
            }
            case from_config: {
                // 基础配置
                contentFragment = DeviceSettingFragment.newInstance(device.id);
                break;
            }
            default:
        }

        if (contentFragment != null) {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(R.id.fl_dlock_info_content, contentFragment);
            // commitNow attaches the fragment synchronously, so isAdded is already true when
            // bindViews dispatches the status right after.
            fm.commitNow();
        }

        // 取不到实时状态时主动查询一次
        if (device.transformRealTimeStatus(device.getRealTimeStatus()) == null) {
            device.queryRealTimeStatus(null);
        }
    }

    private void dispatchRealTimeStatus(LockStatus status) {
        if (contentFragment != null) {
            // Updates that arrive before the fragment is attached, or after it is removed, are
            // dropped.
            if (contentFragment.isAdded() && (contentFragment instanceof SmartDoorBaseFragment)) {
                ((SmartDoorBaseFragment) contentFragment).onDeviceStatusChanged(status);
            }
        }
    }

    private void dispatchConnectState(DeviceConnectState connectState) {
        if (contentFragment != null) {
            if (contentFragment.isAdded() && (contentFragment instanceof SmartDoorBaseFragment)) {
                ((SmartDoorBaseFragment) contentFragment).onDeviceStateChanged(connectState);
            }
        }
    }
}
