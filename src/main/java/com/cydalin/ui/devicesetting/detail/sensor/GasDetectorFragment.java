/*
 * Fills in SensorFragment for a gas detector by giving it a text and an icon for each of three
 * slots. The normal slot gets the shared sensor_warning string with the "deviant" icon, and the
 * alarm slot gets sensor_normal with the "on" icon. The texts are the same ones the smoke and
 * water detector fragments use, so only the gas detector icons set this screen apart.
 */
package com.cydalin.ui.devicesetting.detail.sensor;

import android.os.Bundle;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.sensor.detail.SensorFragment;

/**
 * 燃气探测器
 */
public class GasDetectorFragment extends SensorFragment {

    /**
     * The device id is the only argument, stored under "deviceId".
     */
    public static GasDetectorFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);

        GasDetectorFragment fragment = new GasDetectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getNormalText() {
        return ResourceUtils.getString(R.string.sensor_warning);
    }

    @Override
    public String getAlarmText() {
        return ResourceUtils.getString(R.string.sensor_normal);
    }

    @Override
    public String getOfflineText() {
        return ResourceUtils.getString(R.string.sensor_offline);
    }

    @Override
    public int getNormalIconRes() {
        return R.drawable.device_control_gasdetector_deviant;
    }

    @Override
    public int getAlarmIconRes() {
        return R.drawable.device_control_gasdetector_on;
    }

    @Override
    public int getOfflineIconRes() {
        return R.drawable.device_control_gasdetector_offline;
    }
}
