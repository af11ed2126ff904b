/*
 * Door lock page that keeps the default found-state rows but shows the type row, reports an extra
 * step and replaces the base navigation. Both exits branch on the stored device: without a serial
 * they show a device list dialog holding only that device. With a serial, finishAdd opens the
 * manual add device list, and goToMain opens the main screen. The host activity is captured on
 * attach and must be a ManuallyAddDeviceDetailActivity.
 */
package com.cydalin.ui.device.scan.mad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.entrance.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁手动添加设备页面
 */
public class DoorLockMadFragment extends MadFragmentWithoutIcon {

    /**
     * Set by either onAttach overload; the cast throws ClassCastException for any other host.
     */
    private ManuallyAddDeviceDetailActivity hostActivity;

    @Override
    protected void bindDevice(DeviceBase device) {
        super.bindDevice(device);
        typeItem.setVisibility(View.VISIBLE);
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.DoorLock;
    }

    @Override
    public void goToMain() {
        // Example: with a serial and exactly one DoorLock known to DeviceCenter, the main screen
        // opens and the host finishes. With two locks, only the base start happens and the host
        // stays open.
        if (device != null) {
            if (TextUtils.isEmpty(device.devSn)) {
                final List<DeviceBase> deviceList = new ArrayList<>();
                deviceList.add(device);
                AppNavigator.showDeviceListDialog(getActivity(), deviceList);
            } else {//设备已有SN
                if (DeviceCenter.getInstance().getDevicesByClass(DoorLock.class).size() == 1) {//只有一个门锁
                    onFirstDoorLockAdded();
                } else {//普通跳转
                    super.goToMain();
                }
            }
        } else {
            super.goToMain();
        }
    }

    /**
     * Unlike the base, this never finishes the activity and does not look at targetType.
     */
    @Override
    public void finishAdd() {
        if (device != null) {
            if (TextUtils.isEmpty(device.devSn)) {
                final List<DeviceBase> deviceList = new ArrayList<>();
                deviceList.add(device);
                AppNavigator.showDeviceListDialog(getActivity(), deviceList);
            } else {//设备已有SN
                AppNavigator.openManualAddDeviceList((Context) getActivity());
            }
        } else {
            AppNavigator.openManualAddDeviceList((Context) getActivity());
        }
    }

    private void openMainAndFinish() {
        startActivity(new Intent(hostActivity, MainActivity.class));
        hostActivity.finish();
    }

    private void onFirstDoorLockAdded() {
        openMainAndFinish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (ManuallyAddDeviceDetailActivity) getActivity();
    }

    @Override
    protected String[] getTipTexts() {
        return getResources().getStringArray(R.array.device_door_lock_add_tips);
    }

    @Override
    protected int getIconResId(boolean isAdded) {
        return isAdded ? R.drawable.device_add_locker_n : R.drawable.device_add_locker_d;
    }

    @Override
    protected String getUploadTag() {
        return "lock-gateway";
    }

    @Override
    public boolean isExtraStepRequired() {
        return true;
    }

    /**
     * This overload sets the same field, so the host is captured whichever attach callback the
     * platform delivers.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (ManuallyAddDeviceDetailActivity) activity;
    }
}
