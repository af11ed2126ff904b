/*
 * Shows a camera's information page. onCreate, through initDevice, reads the "device_id" extra,
 * looks the device up in DeviceCenter and registers this activity as a device state listener until
 * onDestroy removes it. initDevice fills in the device id at once and asks the device for its
 * real-time payload and its firmware version; the version reply goes both to the text view and
 * into the device's statusData. SSID, signal and version values then arrive through
 * onDeviceStateChanged, which reads them from that same statusData, so the page updates whenever
 * DeviceCenter reports a changed key.
 */
package com.cydalin.ui.ipc.activity;

import com.cydalin.spotmau.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.listener.DeviceStateInfo;
import com.cydalin.business.center.device.listener.DeviceStateListener;
import com.cydalin.business.device.ipc.ConnectMode;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.List;

/**
 * 摄像机 设备信息
 */
public class IPCInfoActivity extends BaseSpotmauActivity implements DeviceStateListener {

    CustomTitlebar titlebar;

    private TextView titleLabelText;

    private TextView ssidText;

    private TextView signalText;

    private TextView labelTwoText;

    private TextView labelThreeText;

    private TextView deviceIdText;

    private TextView versionText;

    /**
     * The looked-up device, kept as ConnectMode so the state callback and the firmware reply can
     * reach its statusData.
     */
    ConnectMode device;

    /**
     * 显示信号强度
     */
    private void showSignal(int dbi) {
        // String concatenation prints the int in decimal, so a reading of -60 shows as "-60".
        String text = "" + dbi;
        signalText.setText(text);
    }

    /**
     * 显示WiFi网络
     */
    final void showSsid(String net) {
        ssidText.setText(net);
    }

    /**
     * 显示固件版本
     */
    final void showVersion(String ver) {
        versionText.setText(ver);
    }

    /**
     * 初始化，设备
     */
    private void initDevice() {
        // The extra key "device_id" matches the one IPCSingleActivity.createIntent writes.
        Bundle bundle = getIntent().getExtras();
        String mDeviceID = bundle.getString("device_id");
        Device device = DeviceCenter.getInstance().getDevice(mDeviceID);

        // 为设备状态监听器
        DeviceCenter.getInstance().addDeviceStateListener(this);

        this.device = (ConnectMode) device;
        this.device.setMode(0);

        // 显示UID
        showDeviceId(this.device.id);

        // 更新 实时数据
        this.device.queryRealTimeStatusPayloadNow(new ResultCallback<Object>() {

            @Override
            public void onResultCallback(int ret, Object data) {
                // The payload reply is only logged; the page shows new values when DeviceCenter
                // reports their keys through onDeviceStateChanged.
                Logger.debug("WsIPCInfo", "#IPCInfo# update payload :" + data);

            }
        });

        // 固件版本
        this.device.reqFirmwareVer("firmware", new ResultCallback<String>() {

            @Override
            public void onResultCallback(final int deviceId, final String version) {
                handleFirmwareVersion(deviceId, version);
            }

            private void handleFirmwareVersion(int deviceId, String version) {
                Logger.debug("WsIPCInfo", "#IPCInfo# reqFirmwareVer:" + version);
                showVersion(version);
                // Storing the version in statusData keeps the cached value equal to what is shown,
                // so a later "ipcVersion" key redraws the same string.
                IPCInfoActivity.this.device.statusData.ipcVersion = version;
            }
        });
    }

    /**
     * 显示UID
     */
    private void showDeviceId(String deviceUid) {
        deviceIdText.setText(deviceUid);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ipc_info;
    }

    @Override
    public void initView() {
        // 标题栏
        titlebar = (CustomTitlebar) this.findViewById(R.id.ipc_info_titlebar);
        titlebar.setCenterTitle("设备信息");
        titlebar.setLeft(R.drawable.btn_goback);
        // Only the left image button is handled; any other button matches no case and does
        // nothing.
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {

            @Override
            public void onButtonClick(TitlebarButton button, View view) {
                switch (button) {
                case LeftimgBtn:
                    finish();
                    break;
                }
            }

        });

        titleLabelText = (TextView)this.findViewById(R.id.ipc_info_item_title_label);
        ssidText = (TextView)this.findViewById(R.id.ipc_info_item_ssid_text);
        signalText = (TextView)this.findViewById(R.id.ipc_info_item_signal_text);
        labelTwoText = (TextView)this.findViewById(R.id.ipc_info_item_label_two);
        labelThreeText = (TextView)this.findViewById(R.id.ipc_info_item_label_three);
        deviceIdText = (TextView)this.findViewById(R.id.ipc_info_item_device_id_text);
        versionText = (TextView)this.findViewById(R.id.ipc_info_item_version_text);
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化设备
        this.initDevice();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addDeviceStateListener in initDevice, so state changes stop reaching this
        // activity once it is destroyed.
        DeviceCenter.getInstance().removeDeviceStateListener(this);

        super.onDestroy();
    }

    @Override
    public void onDeviceStateChanged(DeviceStateInfo deviceStateInfo, String deviceID, List<String> keyList) {
        Logger.debug("WsIPCInfo", "keys=" + keyList.toString());

        List<String> mList = keyList;
        if (mList != null && device != null && device.statusData != null) {

            for (String key : mList) {
                switch (key) {
                case "ipcSSID":
                    showSsid(device.statusData.ipcSSID);
                    break;
                case "signal":
                    showSignal(device.statusData.signal);
                    break;
                case "ipcVersion":
                    showVersion(device.statusData.ipcVersion);
                    break;


                default:
                    break;
                }
            }
        }

    }
}
