/*
 * Turns a sensor status JSON string into a SensorStatus, returning null for an empty string or for
 * any JSONException while reading it.
 */
package com.cydalin.business.device.sensor;

import android.text.TextUtils;

import com.cydalin.business.device.sensor.bean.SensorStatus;
import com.cydalin.common.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 探测器的工具工具
 */

public class SensorUtils {
    private static final String TAG = "SensorUtils";

    public static SensorStatus explainStatus(String devStatusStr) {
        LogUtils.d(TAG, devStatusStr);
        if (!TextUtils.isEmpty(devStatusStr)) {
            try {
                JSONObject jsoTH = new JSONObject(devStatusStr);
                // signal and battery must be ints, and humi and temp must be present; a missing
                // key throws JSONException and the method returns null.
                int signal = jsoTH.getInt(SensorConstans.KEY_CMD_SIGNAL);
                SensorStatus sensorStatus = new SensorStatus();
                sensorStatus.signal = signal;
                sensorStatus.battery = jsoTH.getInt("battery");
                String strHumi = jsoTH.getString("humi");
                // An empty humi or temp leaves that field at its default; e.g.
                // {"signal":3,"battery":80,"humi":"45.5","temp":""} gives signal 3, battery 80,
                // humid 45.5 and temper unset.
                if (!TextUtils.isEmpty(strHumi))
                    sensorStatus.humid = Float.parseFloat(jsoTH.getString("humi"));
                String strTemp = jsoTH.getString("temp");
                if (!TextUtils.isEmpty(strTemp))
                    sensorStatus.temper = Float.parseFloat(strTemp);
                return sensorStatus;
            } catch (JSONException e) {
                LogUtils.d(TAG, "exception when explain THSTatus ");
                e.printStackTrace();
            }
        }
        return null;
    }
}
