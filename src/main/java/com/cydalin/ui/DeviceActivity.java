/*
 * Base for screens tied to one device: onResume stores the device's id in a static field and calls
 * stopRequest for it, and onPause calls requestDeviceInfo for the stored id and then clears it.
 * The field is static, so all subclasses share it.
 */
package com.cydalin.ui;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public abstract class DeviceActivity extends BaseActivity {

    public static String deviceId;

    public abstract DeviceBase getDevice();

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceCenter.getInstance().requestDeviceInfo(deviceId);
            deviceId = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceBase deviceBase = getDevice();
        if (null != deviceBase) {
            deviceId = deviceBase.id;
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceCenter.getInstance().stopRequest(deviceId);
            }
        }

    }
}
