/*
 * Opens the device settings screen for firmware upgrade notices, looking the device up by devId in
 * DeviceCenter.
 */
package com.cydalin.ui.message.notify.route;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

public class FirmwareUpgradeAction extends GoAction {
    @Override
    public Intent createIntent(Context context, GoMessage message) {
        // An empty devId returns null before any device lookup, so buildIntent starts nothing.
        if (TextUtils.isEmpty(message.devId)) {
            return null;
        }
        Intent intent = AppNavigator.buildDeviceSettingIntent(context, DeviceCenter.getInstance().getDevice(message.devId));
        // A null intent from AppNavigator is returned as is, without flags.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    @Override
    public String[] getMessageTypes() {
        return new String[] {
                "SYS_FIRMWARE_UPGRADE","FIRMWARE_UPGRADE_RESULT"};
    }

}
