/*
 * Fills in SensorFragment for a door magnet by giving it a text and an icon for each of three
 * slots. The normal slot gets the "opened" string with the sensor "on" icon, and the alarm slot
 * gets the "closed" string with the "off" icon. The offline slot uses the door magnet offline
 * string and the sensor offline icon.
 */
package com.cydalin.ui.devicesetting.detail.sensor;

import android.os.Bundle;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.sensor.detail.SensorFragment;

public class DoorMagnetFragment extends SensorFragment {

    /**
     * The device id is the only argument, stored under "deviceId", the key shared by the other
     * detail fragments.
     */
    public static DoorMagnetFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);

        DoorMagnetFragment fragment = new DoorMagnetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getNormalText() {
        return ResourceUtils.getString(R.string.doormag_opened);
    }

    @Override
    public String getAlarmText() {
        return ResourceUtils.getString(R.string.doormag_closed);
    }

    @Override
    public String getOfflineText() {
        return ResourceUtils.getString(R.string.doormag_offline);
    }

    @Override
    public int getNormalIconRes() {
        return R.drawable.device_control_sensor_on;
    }

    @Override
    public int getAlarmIconRes() {
        return R.drawable.device_control_sensor_off;
    }

    @Override
    public int getOfflineIconRes() {
        return R.drawable.device_control_sensor_offline;
    }
}
