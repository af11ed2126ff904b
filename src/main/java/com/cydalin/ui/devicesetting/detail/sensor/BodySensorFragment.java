/*
 * Fills in SensorFragment for a body infrared sensor by giving it a text and an icon for each of
 * three slots: normal, alarm and offline. The normal slot gets the "somebody" status string with
 * the detector's "on" icon, and the alarm slot gets the "nobody" string with the "off" icon. The
 * offline slot uses the body sensor's own offline string and icon.
 */
package com.cydalin.ui.devicesetting.detail.sensor;

import android.os.Bundle;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.sensor.detail.SensorFragment;

/**
 * 人体红外传感器
 */
public class BodySensorFragment extends SensorFragment {

    /**
     * The device id is the only argument, stored under "deviceId", the same key the outlet detail
     * fragment uses.
     */
    public static BodySensorFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);

        BodySensorFragment fragment = new BodySensorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getNormalText() {
        return ResourceUtils.getString(R.string.device_body_sensor_status_somebody_txt);
    }

    @Override
    public String getAlarmText() {
        return ResourceUtils.getString(R.string.device_body_sensor_status_nobody_txt);
    }

    @Override
    public String getOfflineText() {
        return ResourceUtils.getString(R.string.device_body_sensor_status_offline_txt);
    }

    @Override
    public int getNormalIconRes() {
        return R.drawable.device_control_infrareddetector_on;
    }

    @Override
    public int getAlarmIconRes() {
        return R.drawable.device_control_infrareddetector_off;
    }

    @Override
    public int getOfflineIconRes() {
        return R.drawable.device_control_infrareddetector_offline;
    }
}
