/*
 * Watches the device list for removal of one device id and closes the given activity when that
 * device goes. The constructor registers it with DeviceCenter, so release() must be called to
 * unregister it. If the current user is the family head, the activity simply finishes. Any other
 * user first sees a single-button dialog, and pressing the button finishes the activity.
 */
package com.cydalin.ui.devicesetting;

import android.app.Activity;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.view.CustomDialog;

import java.util.Iterator;
import java.util.List;

/**
 * 用来监听设备的删除状态
 */
public class DeviceRemovalListener implements IDeviceSourceOperation.ListChangeListener {
    private Activity activity;
    private String deviceId;

    public DeviceRemovalListener(String deviceId, Activity activity) {
        this.deviceId = deviceId;
        this.activity = activity;
        registerListener();
    }

    private void registerListener() {
        DeviceCenter.getInstance().addOnDeviceListListener(this);
    }

    private void unregisterListener() {
        DeviceCenter.getInstance().removeOnDeviceListListener(this);
    }

    /**
     * 弹出对话框，提示设备被移出
     */
    private void showDeviceRemovedDialog() {
        final CustomDialog customDialog = new CustomDialog(activity);
        customDialog.setMessageRes(R.string.device_is_removed_message);
        customDialog.useSingleButtonLayout();
        customDialog.setButtonTexts("", activity.getString(R.string.str_gobal_ok));
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                // Whatever button is pressed, the dialog is dismissed and the activity finished.
                customDialog.dismiss();
                activity.finish();
            }
        });
        customDialog.show();
    }

    public void release() {
        unregisterListener();
    }

    @Override
    public void onListChanged(List<DeviceBase> addDevices, List<DeviceBase> removeDevices, IDeviceSourceOperation.ListChangeType changeType) {
        // Only Remove events are checked; other change types are ignored, and a null removal list
        // counts as this device not being removed.
        if (changeType == IDeviceSourceOperation.ListChangeType.Remove) {
            // 如果本设备被移除，则通知用户
            boolean isRemoved = false;
            if (removeDevices != null) {
                for (DeviceBase device : removeDevices) {
                    if (device.id.equals(deviceId)) {
                        isRemoved = true;
                        break;
                    }
                }
            }
            if (isRemoved) {
                if (FamilyStorage.isFamilyHead()) {
                    // 家庭管理员移除设备的情况，则无需显示本弹窗提示
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                    return;
                }
                showDeviceRemovedDialog();
            }
        }
    }
}
