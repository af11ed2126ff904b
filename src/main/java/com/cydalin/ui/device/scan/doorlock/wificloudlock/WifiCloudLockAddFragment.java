/*
 * Shows the progress and result of adding a WiFi cloud lock and decides where the user goes next.
 * When its view is created, it takes the host activity and registers itself for title bar taps. It
 * also starts the timer and creates a WifiLockGuidePresenter that sends the WiFi settings at once.
 * The presenter later calls back onDeviceAdded or showDeviceInOtherFamilyDialog. Taps on the right
 * title text and finishAdd then route by the bound device and its serial.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.base.BasePresenter;
import com.cydalin.common.ActivityCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.scan.mad.MadFragmentWithoutIcon;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: WiFi云锁添加界面
 */
public class WifiCloudLockAddFragment extends MadFragmentWithoutIcon implements ActivityCallback {

    /**
     * Set only in onViewCreated; every method that uses it must run after that.
     */
    private AddWifiCloudLockActivity activity;
    /**
     * Time of view creation in milliseconds, the base for the elapsed time reported in
     * onDeviceAdded.
     */
    private long startTime;
    private WifiLockGuidePresenter presenter;

    private void openWechat() {
        openMainPage();
    }

    private void openMainPage() {
        // Finishing the host after starting MainActivity means back from the main page does not
        // return to the add flow.
        startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    public void showDeviceInOtherFamilyDialog(String phone) {
        final CustomDialog dialog = new CustomDialog(activity);
        // Not cancellable and with a single button, so the button is the only way out, and it also
        // closes the activity.
        dialog.setCancelable(false);
        dialog.useSingleButtonLayout();
        String content = String.format(activity.getString(R.string.device_in_other_family_tips), phone);
        dialog.setMessage(content);
        dialog.setButtonTexts("", ResourceUtils.getString(R.string.common_ok));
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                dialog.cancel();
                activity.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Stops scanning, pairing and location checks before the fragment goes away.
        presenter.release();
        super.onDestroy();
    }

    @Override
    protected void bindDevice(DeviceBase device) {
        super.bindDevice(device);
        typeItem.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the title bar to back, title and a complete text. Taps on that text arrive in
     * onTitlebarClick.
     */
    public void onDeviceAdded(DeviceBase device) {
        showFoundDevice(device);
        // Milliseconds since onViewCreated: a start at 1000 and a call at 46000 report 45000.
        reportAddFailure(System.currentTimeMillis() - startTime);
        CustomTitlebar titleBar = activity.findViewById(R.id.title_bar);
        titleBar.showBackTitleAndRightText(ResourceUtils.getString(R.string.lock_add_wifi_lock_title), ResourceUtils.getString(R.string.global_complete));
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.DoorLock;
    }

    @Override
    protected int getIconResId(boolean state) {
        return state ? R.drawable.device_add_locker_n : R.drawable.device_add_locker_d;
    }

    @Override
    protected String getUploadTag() {
        return null;
    }

    @Override
    protected String[] getTipTexts() {
        return ResourceUtils.getStringArray(R.array.device_door_lock_add_tips);
    }

    @Override
    public void finishAdd() {
        // A device with an empty serial is shown alone in the device list dialog; a device with a
        // serial, or no device at all, opens the manual add list.
        if (device != null) {
            if (TextUtils.isEmpty(device.devSn)) {
                List<DeviceBase> list = new ArrayList<>();
                list.add(device);
                AppNavigator.showDeviceListDialog(getHostActivity(), list);
            } else {
                AppNavigator.openManualAddDeviceList((Context) getHostActivity());
            }
        } else {
            AppNavigator.openManualAddDeviceList((Context) getHostActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the host is any other activity.
        activity = (AddWifiCloudLockActivity) getHostActivity();
        activity.setTitlebarListener(this);
        startTime = System.currentTimeMillis();
        // getPresenter returns null before this line runs.
        presenter = new WifiLockGuidePresenter(activity, this);
        // Starts pairing at once; results arrive on the presenter's callbacks and later lead to
        // onDeviceAdded or the other-family dialog.
        presenter.sendWifiInfo();
        showAddingState(getResources().getString(R.string.lock_add_in));

    }

    @Override
    public void onTitlebarClick(View view) {
        // Only the right text is handled; other title bar views reach here without effect.
        if (view.getId() == R.id.tv_titlebar_right) {
            if (device != null) {
                if (TextUtils.isEmpty(device.devSn)) {
                    List<DeviceBase> list = new ArrayList<>();
                    list.add(device);
                    AppNavigator.showDeviceListDialog(getHostActivity(), list);
                } else {
                    // With exactly one door lock in DeviceCenter, openWechat runs, which opens
                    // MainActivity and closes this activity; with zero or several, the base class
                    // goToMain is used.
                    if (DeviceCenter.getInstance().getDevicesByClass(DoorLock.class).size() == 1){
                        openWechat();
                    } else {
                        super.goToMain();
                    }

                }
            } else {
                super.goToMain();
            }
        }
    }
}
