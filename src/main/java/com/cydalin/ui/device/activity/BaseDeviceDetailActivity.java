/*
 * Base screen for a single device's detail page. It resolves the device from the launching
 * intent's deviceId and subscribes to DeviceCenter for packets, connection changes, realtime
 * attribute updates and device additions. Each callback is filtered by this device's id and passed
 * to the abstract updateConnectState and updateRealTimeStatus hooks that subclasses implement. The
 * shared layout holds a title bar, a power and signal status view, a disconnect hint and a
 * container for the subclass content layout. onCreate loads the device before registering and
 * refreshing, and onDestroy removes every registration.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.RemoteDoorLock;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.DeviceActivity;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.device.view.DeviceStatusView;
import com.cydalin.ui.devicesetting.DeviceRemovalListener;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.GpbDisconnectHint;

import java.util.List;

/**
 * Implements several DeviceCenter listener interfaces so that one instance can receive every kind
 * of device callback, each of which ignores events for other device ids.
 */
public abstract class BaseDeviceDetailActivity extends DeviceActivity implements IDeviceSourceOperation.DeviceAddedListener,
        MonitorHost.ConnectStateListener, MonitorHost.NamedAttributeListener, MonitorHost.PacketListener, GpbDisconnectHint.DisConnectHintListener {
    protected DeviceBase device;
    protected CustomTitlebar titlebar;

    private ListPopupWindow popupWindow;
    /**
     * Comes from the "istest" intent extra, which defaults to false; when it is true, refreshTitle
     * hides the title bar's right (settings) icon.
     */
    private boolean isTest;

    /**
     * Each add here has a matching remove in unregisterListeners, which onDestroy calls, so the
     * DeviceCenter singleton stops calling back into a destroyed activity.
     */
    private void registerListeners() {
        DeviceCenter.getInstance().addOnDeviceEventListener((MonitorHost.PacketListener) this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addDeviceAddListener(this);
    }

    /**
     * Created at most once per activity for the current device id. It needs a non-null device,
     * which loadDeviceFromIntent guarantees by returning before this call when the lookup fails.
     */
    private void initHelper() {
        if (operationPanel == null) {
            operationPanel = new DeviceRemovalListener(device.id, this);
        }
    }

    private void unregisterListeners() {
        DeviceCenter.getInstance().removeOnDeviceEventListener((MonitorHost.PacketListener) this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeDeviceAddListener(this);
    }

    @Override
    public DeviceBase getDevice() {
        return device;
    }

    /**
     * With no intent, device stays null, and every later method checks for that. An unknown id
     * shows the invalid-device message and calls finish(), but onCreate still goes on to register
     * listeners, so those null checks matter.
     */
    protected void loadDeviceFromIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        isTest = intent.getBooleanExtra("istest", false);
        String deviceId = intent.getStringExtra("deviceId");
        device = DeviceCenter.getInstance().getDevice(deviceId);
        SpLogger.logDebug("BaseDeviceDetailActivity", "deviceId:" + deviceId);
        if (device == null) {
            showMessage(ResourceUtils.getString(R.string.global_invalid_device));
            finish();
            return;
        }
        initHelper();
        refreshTitle();
    }

    /**
     * 刷新实时状态
     */
    protected void refreshRealTimeStatus() {
        // Shows the cached realtime status at once, with a null list of changed attributes, and
        // then asks the device to query a fresh status.
        if (device == null) return;
        updateRealTimeStatus(device.transformRealTimeStatus(device.getRealTimeStatus()), null);
        device.queryRealTimeStatusPayloadNow(null);
    }

    /**
     * 刷新标题
     */
    protected void refreshTitle() {
        // Returns early while the title bar is unbound or the device is missing, so a call made
        // before bindViews is harmless; onResume and onDeviceUpdated call it again later.
        if (titlebar == null || device == null) return;
        if (titlebar != null && device != null) {
            // A device name that StringUtils.isEmpty treats as empty becomes "", so the title text
            // is never set to a null name.
            titlebar.setTitleTxt(StringUtils.isEmpty(DeviceDialogs.getDeviceName(device)) ? "" : DeviceDialogs.getDeviceName(device));
            if (isTest) {
                titlebar.hideRightIcon();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device must load before listeners register and before the status refresh, because
        // both callbacks and refresh read the device field.
        super.onCreate(savedInstanceState);
        loadDeviceFromIntent();
        registerListeners();
        refreshRealTimeStatus();
    }

    @Override
    protected void onDestroy() {
        // Listeners come off first, so no DeviceCenter callback reaches this activity while the
        // hint and removal helper are being released.
        unregisterListeners();
        if (disconnectHint != null)
            disconnectHint.clearListener();
        if (operationPanel != null) {
            operationPanel.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the title each time the page returns to the front, so a name changed while
        // another screen was on top is shown.
        refreshTitle();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_basedevice_base;
    }

    /**
     * 设备详情的内容布局id
     */
    protected abstract int getContentLayoutId();

    @Override
    public void onDeviceUpdated(DeviceBase device) {
        // Replaces the held device only when the ids match; an update for any other device, or one
        // with a null id, is ignored.
        if (this.device != null && device != null && this.device.id != null && this.device.id.equals(device.id)) {
            this.device = device;
            //刷新名称
            refreshTitle();
        }
    }

    public void showPopWin(View v) {
        // The menu is built lazily and reused on later clicks; if createMoreMenu returns null,
        // nothing is shown and the next click tries to build it again.
        if (popupWindow == null)
            popupWindow = DeviceDialogs.createMoreMenu(this, v, device);
        if (popupWindow != null) {
            popupWindow.show();
        }
    }

    @Override
    public void bindViews() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.rl_basedevice_content);
        // Inflated with attachToRoot false and then added explicitly, so the container's layout
        // params apply to the subclass content.
        View contentView = LayoutInflater.from(this).inflate(getContentLayoutId(), container, false);
        container.addView(contentView);
        titlebar = (CustomTitlebar) findViewById(R.id.tb_basedevice_titlebar);
        titlebar.showBackTitleAndRightIcon("", R.drawable.btn_ipc_setting);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case RightimgBtn:
                        AppNavigator.openDeviceSettings(BaseDeviceDetailActivity.this, device);
                        break;
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
        statusView = (DeviceStatusView) findViewById(R.id.ds_basedevice_status);
        disconnectHint = (GpbDisconnectHint) findViewById(R.id.net_disconnect_hint_layout);
        disconnectHint.setOnDisConnectHintListener(this);
    }

    protected DeviceStatusView statusView;

    /**
     * RemoteDoorLock is checked first and wins outright. Other devices use the battery-size-aware
     * setter when their CoAP version is 4 and the plain setter otherwise.
     */
    protected void updatePower(int power) {
        if (statusView == null)
            return;
        if (device instanceof RemoteDoorLock) {
            statusView.setDoorlocklos20Power(power);
            return;
        }
        if (device.getCoapVer() == 4) {
            statusView.setPowerForV4(power, device.isBigBattery());
        } else {
            statusView.setPower(power);
        }
    }

    protected void updateSignal(int signal) {
        if (statusView == null)
            return;
        // Only a DoorLockV4 shows its value as a WiFi signal; every other device uses the generic
        // signal display.
        if (device instanceof DoorLockV4) {
            statusView.setWifiSignal(signal);
        } else {
            statusView.setSignal(signal);
        }
    }

    private DeviceRemovalListener operationPanel;

    /**
     * 更新连接状态
     */
    protected abstract void updateConnectState(DeviceConnectState connectState, JsonPayload2 realTimeStatus);

    /**
     * 更新实时状态
     */
    protected abstract void updateRealTimeStatus(JsonPayload2 realTimeStatus, List<String> modifyAtts);

    @Override
    public void onConnectState(DeviceMonitor deviceMonitor, DeviceConnectState connectState, String realTimeStatusStr, Querying.QueryResultType opErrCode) {
        // Matches the event to this page by comparing device ids rather than object references, so
        // an updated DeviceBase instance for the same device still matches.
        if (device != null && deviceMonitor != null && deviceMonitor.device != null && device.id != null && device.id.equals(deviceMonitor.device.id)) {
            SpLogger.logDebug("BaseDeviceDetailActivity", "onConnectionChanged:" + deviceMonitor + " state:" + connectState);
            updateConnectState(connectState, device.transformRealTimeStatus(realTimeStatusStr));
            // A CoAP version 4 sensor that has just reached Connected gets one extra realtime
            // query; other categories, versions and states only get the connect-state update.
            if (connectState == DeviceConnectState.Connected) {
                //V4 传感器连接后查询一次实时状态
                if (deviceMonitor.device.category.parentType() == CategoryType.Sensor) {
                    if (deviceMonitor.device.getCoapVer() == 4) {
                        deviceMonitor.device.queryRealTimeStatus(null);
                    }
                }
            }
        }
    }

    @Override
    public void onHintVisibilityChanged(boolean visible) {
    }

    @Override
    public void onNamedAttributes(DeviceMonitor deviceMonitor, String realTimeStateStr, List<String> modifyAttNames) {
        if (deviceMonitor == null || deviceMonitor.device == null || device == null || device.id == null || !device.id.equals(deviceMonitor.device.id)) {
            return;
        }
        SpLogger.logDebug("BaseDeviceDetailActivity", "onRealTimeStateUpdated:" + realTimeStateStr);
        // An empty or null status string is dropped, so subclasses only receive a transformed
        // status built from non-empty text.
        if (!TextUtils.isEmpty(realTimeStateStr)) {
            updateRealTimeStatus(device.transformRealTimeStatus(realTimeStateStr), modifyAttNames);
        }
    }

    private GpbDisconnectHint disconnectHint;

    @Override
    public void onPacket(CoapMessage coapMessage) {
        if (device != null && device.id.equals(coapMessage.devId)) {
            SpLogger.logDebug("BaseDeviceDetailActivity", "event:" + coapMessage.devId + " " + coapMessage.uri);
            if ("event/low_battery".equals(coapMessage.uri)) {
                // A low-battery event pushes the power value 1 to the status view through the same
                // device-type rules as updatePower.
                updatePower(1);
            }
            // Looks the device up again in DeviceCenter by the packet's id rather than using the
            // field, and skips the follow-up query when the lookup returns null.
            DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(coapMessage.devId);
            if (deviceBase != null)
            if (deviceBase.category.parentType() == CategoryType.Sensor) {
                if (deviceBase.getCoapVer() == 4) {
                    deviceBase.queryRealTimeStatus(null);
                }
            }
        }
    }
}
