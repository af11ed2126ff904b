package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.IMonitor;
import com.cydalin.business.center.device.Monitorable;
import com.cydalin.business.center.device.state.DeviceStateExtra;
import com.cydalin.business.center.device.state.DeviceStateInfo;
import com.cydalin.business.center.device.state.DeviceStateListener;
import com.cydalin.business.device.interfaces.Querying;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.BaseDeviceActivity;
import com.cydalin.ui.device.view.DeviceStatusView;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

/**
 * Base of the device detail screens that work on a {@link Device} of the business
 * {@link DeviceCenter} (door lock, central box, curtain, LED light). It takes the device from the
 * "deviceId" extra, follows the DeviceCenter's connection, status and event reports for that
 * device only, and hands them to the screen as a parsed {@link ResPayload}. The title bar, the
 * signal/power bar and the content container come from the layout (the ids of
 * activity_basedevice_base); a screen with its own layout overrides getLayoutId.
 */
public abstract class CoreDeviceDetailActivity extends BaseDeviceActivity {

    private static final String TAG = "CoreDeviceDetailActivity";

    protected Device device;
    protected CustomTitlebar titleBar;
    protected DeviceStatusView statusView;

    // DeviceCenter keeps its listeners softly, so the screen holds them.
    private final IMonitor.OnConnectionChangeListener connectionListener = new IMonitor.OnConnectionChangeListener() {
        @Override
        public void onConnectionChanged(Monitorable monitor, DeviceConnectState state, String value,
                                        Querying.QueryResultType resultType) {
            if (!isCurrent(monitor)) {
                return;
            }
            onDeviceStateChanged(new DeviceStateInfo(monitor.dev), state, value, new DeviceStateExtra(resultType));
            onConnectStateChanged(state, device.transformRealTimeStatus(value));
        }
    };

    private final DeviceStateListener stateListener = new DeviceStateListener() {
        @Override
        public void onRealTimeStateUpdated(DeviceStateInfo info, String status, List<String> changedKeys) {
            if (info == null || info.device == null || device == null || !device.id.equals(info.device.id)) {
                return;
            }
            onStatusPayloadUpdated(device.transformRealTimeStatus(status), changedKeys);
        }
    };

    private final IMonitor.OnDeviceEventListener eventListener = new IMonitor.OnDeviceEventListener() {
        @Override
        public void onDeviceEventNotified(Monitorable monitor, CNotification event) {
            if (isCurrent(monitor)) {
                CoreDeviceDetailActivity.this.onDeviceEventNotified(new DeviceStateInfo(monitor.dev), event);
            }
        }
    };

    private boolean isCurrent(Monitorable monitor) {
        return monitor != null && monitor.dev != null && device != null && device.id.equals(monitor.dev.id);
    }

    /**
     * 设备详情的内容布局id, inflated into rl_basedevice_content; 0 when getLayoutId gives the
     * whole screen.
     */
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_basedevice_base;
    }

    /**
     * The device is read before the views are set up, so initViews/initView can use it. An
     * unknown id closes the screen with a message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadDevice(getIntent());
        super.onCreate(savedInstanceState);
        if (device == null) {
            showMessage(ResourceUtils.getString(R.string.global_invalid_device));
            finish();
            return;
        }
        initDevice();
        DeviceCenter.getInstance().addOnConnectionChangeListener(connectionListener);
        DeviceCenter.getInstance().addStateListener(stateListener);
        DeviceCenter.getInstance().addOnDeviceEventListener(eventListener);
        // the last known status first, then a fresh query
        onStatusPayloadUpdated(device.transformRealTimeStatus(
                DeviceCenter.getInstance().getMonitorDeviceStatus(device.id)), null);
        device.queryRealTimeStatus(null);
    }

    private void loadDevice(Intent intent) {
        String deviceId = intent == null ? null : intent.getStringExtra("deviceId");
        device = deviceId == null ? null : DeviceCenter.getInstance().getDeviceById(deviceId);
        Logger.debug(TAG, "deviceId:" + deviceId + " device:" + device);
    }

    /** Runs once the device is known and the views are set up. */
    protected void initDevice() {
    }

    @Override
    protected void onDestroy() {
        DeviceCenter.getInstance().removeOnConnectionChangeListener(connectionListener);
        DeviceCenter.getInstance().removeStateListener(stateListener);
        DeviceCenter.getInstance().removeOnDeviceEventListener(eventListener);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ViewGroup container = (ViewGroup) findViewById(R.id.rl_basedevice_content);
        if (container != null && getContentLayoutId() != 0) {
            View content = LayoutInflater.from(this).inflate(getContentLayoutId(), container, false);
            container.addView(content);
        }
        statusView = (DeviceStatusView) findViewById(R.id.ds_basedevice_status);
        titleBar = (CustomTitlebar) findViewById(R.id.tb_basedevice_titlebar);
        if (titleBar != null) {
            titleBar.showBackAndTitle(device == null || device.name == null ? "" : device.name);
            titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
                @Override
                public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                    if (type == CustomTitlebar.ButtonType.LeftimgBtn) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public Device getCurrentDevice() {
        return device;
    }

    protected void setPower(int power) {
        if (statusView != null) {
            statusView.setPower(power);
        }
    }

    protected void setSignal(int signal) {
        if (statusView != null) {
            statusView.setSignal(signal);
        }
    }

    /** The device's connection changed; value is the status text that came with it. */
    public void onDeviceStateChanged(DeviceStateInfo stateInfo, DeviceConnectState state, String value, DeviceStateExtra extra) {
    }

    /** An event (CoAP notification) of the device arrived. */
    public void onDeviceEventNotified(DeviceStateInfo stateInfo, CNotification notification) {
        Logger.debug(TAG, "event " + (notification == null ? null : notification.uri));
    }

    /** 更新连接状态 */
    protected abstract void onConnectStateChanged(DeviceConnectState state, ResPayload payload);

    /** 更新实时状态; changedKeys is null for the status shown on opening. */
    protected abstract void onStatusPayloadUpdated(ResPayload payload, List<String> changedKeys);
}
