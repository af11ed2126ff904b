/*
 * Shows a body sensor's detection state, signal and battery, rendered from status payloads and
 * from device event packets. Status payloads flow through updateConnectState and
 * updateRealTimeStatus into updateFromPayload, while onPacket handles event notifications
 * directly. Both paths end in setDetectState, which maps 1, 0 and -1 to an alarm, no-detection or
 * unknown icon, text and colour.
 */
package com.cydalin.ui.device.activity;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.spotmau.dev.sensor.bean.DetectStatusPayload;
import com.cydalin.spotmau.dev.sensor.bean.SensorEventPayload;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.common.json.JsonPayload2;

import java.util.List;
import com.cydalin.spotmau.R;

/**
 * 类描述：人体传感器
 */
public class BodySensorActivity extends BaseDeviceDetailActivity {

    private ImageView iconView;
    private TextView statusText;

    /**
     * Does nothing without a device. A device that is not remotely connected shows the
     * disconnected view whatever the payload holds.
     */
    private void updateFromPayload(JsonPayload2 payload) {
        if (device != null) {
            if (!device.isRemoteConnected()) {
                showDisconnectedState();
            } else {
                // Only DetectStatusPayload carries signal, detection value and battery.
                if (payload != null && payload instanceof DetectStatusPayload) {
                    DetectStatusPayload state = (DetectStatusPayload) payload;
                    if (state != null) {
                        updateSignal(state.signal);
                        setDetectState(state.value);
                        updatePower(state.battery);
                    }
                }
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_body_sensor;
    }

    /**
     * Any value other than 1, 0 or -1 leaves the icon and text as they were.
     */
    private void setDetectState(int value) {
        if (value == 1) {
            iconView.setImageResource(R.drawable.icon_bodysensor_alarm);
            statusText.setText(R.string.body_sensor_alarm);
            statusText.setTextColor(ResourceUtils.getColor(R.color.bg_lianying_bind));
        } else if (value == 0) {
            iconView.setImageResource(R.drawable.icon_bodysensor_no);
            statusText.setText(R.string.body_sensor_no);
            statusText.setTextColor(ResourceUtils.getColor(R.color.risk_unhandled_title));
        } else if (value == -1) {
            iconView.setImageResource(R.drawable.icon_bodysensor_unknown);
            statusText.setText(R.string.body_sensor_unknown);
            statusText.setTextColor(ResourceUtils.getColor(R.color.lightgray));
        }
    }

    /**
     * Also used when the connection state reports Disconnected, so both paths render the same
     * unknown state.
     */
    private void showDisconnectedState() {
        setDetectState(-1);
        updatePower(-2);
        updateSignal(-1);
    }

    /**
     * Any state other than Disconnected re-renders from the payload without keys, so the
     * remote-connected check in updateFromPayload still decides what is shown.
     */
    @Override
    protected void updateConnectState(DeviceConnectState state, JsonPayload2 payload) {
        if(state == DeviceConnectState.Disconnected) {
            showDisconnectedState();
        }else {
            updateRealTimeStatus(payload, null);
        }
    }

    @Override
    protected void updateRealTimeStatus(JsonPayload2 payload, List<String> keys) {
        updateFromPayload(payload);
    }

    /**
     * iconView and statusText must be bound here before any update path reaches setDetectState.
     */
    @Override
    public void bindViews() {
        super.bindViews();
        iconView = (ImageView) findViewById(R.id.iconView);
        statusText = (TextView) findViewById(R.id.statusText);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * The base handling runs first. After that, only packets for this device whose payload is a
     * SensorEventPayload change the state: "event/detect_sbd" sets 1 and "event/detect_nbd" sets
     * 0. The payload's fields are not read, and battery and signal stay untouched.
     */
    @Override
    public void onPacket(CoapMessage notification) {
        super.onPacket(notification);
        if (notification != null && device != null && TextUtils.equals(notification.devId, device.id)) {
            if (notification != null) {
                Logger.log("BodySensorActivity", "onDeviceEventNotified:"
                        + "uri=" + notification.uri
                        + " dev=" + notification.devId
                );
                if ("event/detect_sbd".equals(notification.uri) || "event/detect_nbd".equals(notification.uri)) {
                    if (notification.payload != null && notification.payload instanceof SensorEventPayload) {
                        if ("event/detect_sbd".equals(notification.uri)) {
                            setDetectState(1);
                        } else if ("event/detect_nbd".equals(notification.uri)) {
                            setDetectState(0);
                        }
                    }
                }
            }
        }
    }
}
