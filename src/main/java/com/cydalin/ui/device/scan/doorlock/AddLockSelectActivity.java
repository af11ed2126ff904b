/*
 * Offers the kinds of lock that can be added and starts the matching flow for each button handler.
 * Bluetooth locks open AddBlueLockActivity through AppNavigator with one of the two lock-type
 * strings it compares against. Cloud locks open AddWifiCloudLockActivity. Wi-Fi locks first need a
 * central box in DeviceCenter; without one, a dialog offers to add a central box.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.scan.doorlock.wificloudlock.AddWifiCloudLockActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

/**
 * 增加智能锁时的选择
 */

public class AddLockSelectActivity extends BaseActivity {
    /**
     * True when DeviceCenter reports no device of class CBox.
     */
    private boolean hasNoCBox() {
        DeviceCenter dm = DeviceCenter.getInstance();
        List<DeviceBase> list =dm.getDevicesByClass(CBox.class);
        return list.size()<=0;
    }

    /**
     * Both buttons dismiss the dialog; only the right one opens the add-device flow with
     * CentralBox and DoorLock.
     */
    private void showNoCBoxDialog(int message){
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(R.string.common_dialog_title);
        customDialog.setMessageRes(message);
        customDialog.setButtonTextRes(R.string.btn_cancle,R.string.doorlock_add_user_dialog_add_psw);
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.dismiss();
                switch (buttonType){
                    case rightButton:
                        AppNavigator. openAddDevice(AddLockSelectActivity.this,CategoryType.CentralBox, CategoryType.DoorLock);
                        break;
                }
            }
        });
        customDialog.show();
    }
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lock_add_select_activity;
    }

    @Override
    public void bindViews() {
        CustomTitlebar titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showBackAndTitle(getString(R.string.lock_add_select_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
    }

    //蓝牙锁
    public void onBluetoothLock(View view) {
        // Starts the Bluetooth flow as a Wi-Fi-capable lock; AddBlueLockActivity still replaces
        // this type after it validates the device.
        AppNavigator.openAddBlueLock((Context) this, "bluetooth_lock_type_wifi");
    }

    //云锁
    public void onCloudLock(View view) {
        Intent intent = new Intent(this, AddWifiCloudLockActivity.class);
        startActivity(intent);
    }

    //只有蓝牙
    public void onOnlyBluetoothLock(View view) {
        AppNavigator.openAddBlueLock((Context) activity, "bluetooth_lock_just_bluetooth");
    }

    //wifi锁
    public void onWifiLock(View view){
        // A Wi-Fi lock cannot be added until at least one central box exists.
        if (hasNoCBox()) {//中控宝判断
            showNoCBoxDialog(R.string.add_dev_check_no_cbox_tips);
        } else {
            AppNavigator.openMadAddDevGuideWithPermission(this, CategoryType.DoorLock);
        }
    }
}
