/*
 * Shows one infrared body sensor's state: person present or absent, signal strength and battery
 * level. The device id comes from the "deviceId" intent extra and is resolved through DeviceCenter
 * in onCreate; if it is missing or not an InfraredSensor, sensor stays null and the handlers do
 * nothing. The activity registers itself with DeviceCenter as four kinds of listener in onCreate
 * and removes them in onDestroy. onStart paints the cached real-time status and asks the sensor
 * for a fresh one, while later updates arrive through onRealTimeStateUpdated and event
 * notifications, each filtered to this sensor's id.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.manager.DeviceChangedListener;
import com.cydalin.business.center.manager.DeviceConnectListener;
import com.cydalin.business.center.manager.DeviceEvent;
import com.cydalin.business.center.manager.DeviceNotifyListener;
import com.cydalin.business.center.manager.RealTimeStateListener;
import com.cydalin.business.device.connection.ConnectionInfo;
import com.cydalin.business.device.sensor.bean.DetectStatusResPayload;
import com.cydalin.business.device.sensor.bean.InfraredSensor;
import com.cydalin.business.device.sensor.bean.SensorEventPayload;
import com.cydalin.common.utils.Logger;
import com.cydalin.common.utils.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.adapter.DeviceIconUtils;
import com.cydalin.ehouse.ui.settings.dialog.ItemMenuDialog;

import java.util.List;

public class BodySensorActivity extends BaseActivity implements DeviceChangedListener,
        DeviceNotifyListener, DeviceConnectListener,
        RealTimeStateListener {

    private CustomTitlebar titleBar;
    private ImageView stateIcon,
            signalIcon,
            batteryIcon;
    private TextView stateText;

    ItemMenuDialog menuDialog;

    private boolean isRegistered = false;


    /**
     * Null until loadDevice finds an InfraredSensor; onDeviceUpdated may swap in a newer object
     * with the same id.
     */
    InfraredSensor sensor;


    /**
     * Only 1 (present, red text) and 0 (absent, gray text) change the view; any other value leaves
     * the previous icon and text in place.
     */
    private void updateStateView(int state) {
        if (state == 1) {
            stateIcon.setImageResource(R.drawable.icon_infrared_sensor_task_in);
            stateText.setText(R.string.person_in);
            stateText.setTextColor(ResourceUtils.getColor(R.color.wsy_red));
        } else if (state == 0) {
            stateIcon.setImageResource(R.drawable.icon_infrared_sensor_task_out);
            stateText.setText(R.string.person_out);
            stateText.setTextColor(ResourceUtils.getColor(R.color.wsy_gray));
        }
    }

    private void updateRealTimeStatus(String status) {

        if (sensor == null || TextUtils.isEmpty(status)) return;
        // The sensor parses the raw status string; only a DetectStatusResPayload is applied,
        // updating the signal icon, presence view and battery icon together, and any other result
        // is ignored.
        ResPayload res = sensor.transformRealTimeStatus(status);

        if (res != null && res instanceof DetectStatusResPayload) {
            DetectStatusResPayload dres = (DetectStatusResPayload) res;
            if (dres != null) {
                DeviceIconUtils.setSignalIcon(signalIcon, dres.signal);
                updateStateView(dres.value);
                showBatteryLevel(dres.battery);
            }
        }

    }

    private String getDeviceStatus() {
        if (sensor == null) return null;
        // Returns the status DeviceCenter already holds, which may be stale or null; the query
        // started below reports to RealTimeStatusCallback2, so its answer is not part of this
        // return.
        String state = DeviceCenter.getInstance().getRealTimeStatus(sensor.id);
        // 查询设备实时状态
        sensor.queryRealTimeStatus(new RealTimeStatusCallback2(this));

        return state;
    }

    /**
     * The casts select which listener interface each add method receives; unregisterListeners must
     * remove the same four so the two lists stay in step.
     */
    private void registerListeners() {
        DeviceCenter.getInstance().addNotifyListener((DeviceNotifyListener) this);
        DeviceCenter.getInstance().addChangedListener((DeviceChangedListener) this);
        DeviceCenter.getInstance().addRealTimeStateListener((RealTimeStateListener) this);
        DeviceCenter.getInstance().addConnectListener((DeviceConnectListener) this);
    }

    private void unregisterListeners() {

        DeviceCenter.getInstance().removeNotifyListener((DeviceNotifyListener) this);
        DeviceCenter.getInstance().removeChangedListener((DeviceChangedListener) this);
        DeviceCenter.getInstance().removeRealTimeStateListener((RealTimeStateListener) this);
        DeviceCenter.getInstance().removeConnectListener((DeviceConnectListener) this);
    }


    private void loadDevice() {
        // A missing extra passes null to getDevice; the result is kept only when it is an
        // InfraredSensor.
        String id = getIntent().getStringExtra("deviceId");

        Device dev = DeviceCenter.getInstance().getDevice(id);
        if (dev == null || !(dev instanceof InfraredSensor)) {
            sensor = null;
        } else {
            sensor = (InfraredSensor) dev;
        }
    }

    private void refreshTitle() {
        if (sensor != null) {
            String name = sensor.name;
            if (TextUtils.isEmpty(name)) {
                name = ResourceUtils.getString(R.string.device_body_sensor);
            }

            // The name goes in the back-button text; an empty name falls back to the generic
            // body-sensor string.
            titleBar.setBackTxt(name);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_body_sensor;
    }

    public void showBatteryLevel(int level) {
        DeviceIconUtils.setBatteryIcon(batteryIcon, level);
    }

    /**
     * 设备事件通知
     */
    @Override
    public void onDeviceNotification(DeviceEvent event, CNotification notification) {

        //过滤非本设备事件
        if (event == null || event.device == null || sensor == null
                || !TextUtils.equals(event.device.id, sensor.id)) return;
        if (notification == null) return;

        Logger.info("BodySensorActivity", "onDeviceEventNotified:uri=" + notification.uri + " dev=" + notification.devId);
        // Low battery sets the battery icon straight to level 1 without waiting for a status
        // report. Presence events also need a SensorEventPayload, but only the uri decides the
        // state: detect_sbd gives 1 and detect_nbd gives 0.
        if ("event/low_battery".equals(notification.uri)) {

            //低电量事件
            showBatteryLevel(1);

        } else if ("event/detect_sbd".equals(notification.uri) ||
                "event/detect_nbd".equals(notification.uri)) {

            //有人/无人事件
            if (notification.payload == null ||
                    !(notification.payload instanceof SensorEventPayload)) return;

            SensorEventPayload regPayload = (SensorEventPayload) notification.payload;
            if ("event/detect_sbd".equals(notification.uri)) {
                updateStateView(1);
            } else if ("event/detect_nbd".equals(notification.uri)) {
                updateStateView(0);
            }

        }
    }

    /**
     * 设备连接状态
     */
    @Override
    public void onConnectionChanged(DeviceEvent event, DeviceConnectState state, String what, ConnectionInfo connection) {
        Logger.info("BodySensorActivity", "onConnectionChanged:" + what);
        // 过滤非本设备事件
        if (event != null && event.device != null && event.device.id != sensor.id) {
        }
    }

    @Override
    public void onRealTimeStateUpdated(DeviceEvent event, String state, List<String> arrStateErrorKey) {

        // 过滤非本设备事件
        if (event == null || event.device == null || sensor == null
                || !TextUtils.equals(event.device.id, sensor.id))
            return;

        // The same id filter as the notification handler applies; the whole state string is handed
        // to updateRealTimeStatus.
        Logger.info("BodySensorActivity", "onRealTimeStateUpdated:" + state);
        updateRealTimeStatus(state);
    }

    @Override
    public void initView() {

        titleBar = (CustomTitlebar) findViewById(R.id.scan_chip_titleBar);
        titleBar.showBackWithIcons("", -1, R.drawable.titlebar_btn_more);
        titleBar.setButtonOnClickCallback(new SensorTitleBarCallback(this));

        stateIcon = (ImageView) findViewById(R.id.bodysensor_state_icon);
        signalIcon = (ImageView) findViewById(R.id.bodysensor_signal_icon);
        batteryIcon = (ImageView) findViewById(R.id.bodysensor_battery_icon);

        stateText = (TextView) findViewById(R.id.bodysensor_state_text);
    }

    @Override
    public void onDeviceUpdated(Device device) {
        //过滤其他设备
        if (device != null && (sensor == null || !TextUtils.equals(device.id, sensor.id))) return;
        if (device instanceof InfraredSensor) {
            sensor = (InfraredSensor) device;
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listeners go in before the sensor is loaded; any callback made in that window meets
        // sensor == null and is dropped.
        registerListeners();

        //加载设备
        loadDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //刷新界面数据
        refreshTitle();
        // onStart runs each time the screen comes back to the foreground, so the title and state
        // are repainted from DeviceCenter's cache; an empty cached status leaves the views as they
        // were.
        String state = getDeviceStatus();
        if (!TextUtils.isEmpty(state)) {
            updateRealTimeStatus(state);
        }
    }


}
