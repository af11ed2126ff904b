/*
 * Shows a door contact sensor's open or closed state, its signal and its battery for the device
 * named by the intent's deviceId. The cached status from DeviceCenter is drawn first, and then a
 * fresh query goes out through DoorStatusQueryCallback. Registered listeners redraw the views on
 * status pushes and on open, close and low-battery events. refreshStatus is the one place that
 * maps a status payload onto the icons and text.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.manager.DeviceConnectListener;
import com.cydalin.business.center.manager.DeviceEvent;
import com.cydalin.business.center.manager.RealTimeStateListener;
import com.cydalin.business.device.door.bean.DoorStatusResPayload;
import com.cydalin.business.device.sensor.bean.DoorContact;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.widget.ItemMenuDialog;

import java.util.List;

public class DoorMagnetActivity extends BaseActivity implements DeviceConnectListener, RealTimeStateListener {
    DoorContact device;
    private CustomTitlebar titlebar;
    private ImageView batteryIcon;
    private ImageView signalIcon;
    private ImageView stateIcon;
    private TextView stateText;
    private boolean isTest = false;
    /**
     * Last status received; replaced by the cached read in loadStatus and by each parsed push.
     */
    DoorStatusResPayload status;
    ItemMenuDialog menu;
    @Override
    public int getLayoutId() {
        return 2130903060;
    }

    @Override
    public void onDeviceNotification(DeviceEvent target, CNotification notification) {
        Logger.debug("DoorMagCtrlActivity", "event:" + notification.devId + " " + notification.uri);
        // Only notifications whose devId matches this sensor are handled.
        if (device == null || device.id == null || !device.id.equals(notification.devId)) {
            return;
        }
        if ("event/low_battery".equals(notification.uri)) {
            updateBattery(1);
        }
        // Open and close events set the icon and text directly without changing status, so the
        // next status push can overwrite them.
        if ("event/close".equals(notification.uri)) {
            stateIcon.setBackgroundResource(2130838027);
            stateText.setText("门关了");
        }
        if ("event/open".equals(notification.uri)) {
            stateIcon.setBackgroundResource(2130838030);
            stateText.setText("门开了");
        }
    }

    @Override
    public void onRealTimeStatusChanged(DeviceEvent target, String jsStatus, List<String> keys) {

        Logger.debug("DoorMagCtrlActivity", "jsStatus：" + jsStatus);
        if (target == null || target.device == null || device == null || device.id == null || !device.id.equals(target.device.id) || TextUtils.isEmpty(jsStatus)) {
            return;
        }
        // Pushed JSON is parsed directly with Gson, while loadStatus goes through
        // device.transformRealTimeStatus.
        status = new Gson().fromJson(jsStatus, DoorStatusResPayload.class);
        if (status != null) {
            refreshStatus(status);
        }
    }


    @Override
    public void initData() {
        // Reads istest as a side effect, so it must come before the isTest check below.
        device = getDeviceFromIntent();
        titlebar = (CustomTitlebar) findViewById(R.id.doormag_top_bar);
        titlebar.showBackWithIcons("门磁", -1, 2130837748);
        batteryIcon = (ImageView) findViewById(2131361965);
        signalIcon = (ImageView) findViewById(2131361962);
        stateIcon = (ImageView) findViewById(R.id.status_icon);
        stateText = (TextView) findViewById(2131361958);
        if (isTest) {
            titlebar.hideRightIcon2();
        }
        titlebar.setButtonOnClickCallback(new MagnetTitlebarCallback(this));
        batteryIcon = (ImageView) findViewById(2131361965);
        signalIcon = (ImageView) findViewById(2131361962);
        stateIcon = (ImageView) findViewById(R.id.status_icon);

        // The title is set after the status load, and again on each restart.
        loadStatus();
        updateTitle();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void updateTitle() {

        if (device != null) {
            String title = "门磁";
            String deviceName = device.name;
            if (!StringUtils.isEmpty(deviceName)) {
                title = deviceName;
            }
            titlebar.setBackTxt(title);
        }
    }

    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's lifetime and removed in onDestroy; pushes for other
        // devices, or arriving with no device found, are ignored.
        registerListeners();
    }

    @Override
    protected void onDestroy() {
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the device name so that a name changed while the screen was stopped shows when
        // the user returns.
        updateTitle();
    }

    private DoorContact getDeviceFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        isTest = intent.getBooleanExtra("istest", false);
        String deviceId = intent.getStringExtra("deviceId");
        Logger.debug("DoorMagCtrlActivity", "deviceId:" + deviceId);
        if (StringUtils.isEmpty(deviceId)) {
            return null;
        }
        Device device = DeviceCenter.getInstance().getDevice(deviceId);
        // Any other device type or an unknown id leaves device null, and the null-guarded methods
        // then do nothing.
        if (device instanceof DoorContact) {
            return (DoorContact) device;
        }
        return null;
    }

    private void loadStatus() {

        if (device != null) {
            String js = DeviceCenter.getInstance().getRealTimeStatus(device.id);
            Logger.debug("DoorMagCtrlActivity", "queryDoorSatus2:" + js);
            ResPayload tmpPayload = device.transformRealTimeStatus(js);
            // A cache miss or a wrong payload type sets status to null; refreshStatus then leaves
            // the views unchanged.
            if (tmpPayload != null && tmpPayload instanceof DoorStatusResPayload) {
                status = (DoorStatusResPayload) tmpPayload;
            } else {
                status = null;
            }
            refreshStatus(status);
            device.queryRealTimeStatus(new DoorStatusQueryCallback(this));
        }
    }

    private void unregisterListeners() {
        DeviceCenter.getInstance().removeRealTimeStateListener(this);
        DeviceCenter.getInstance().removeDeviceConnectListener(this);
    }

    private void registerListeners() {
        DeviceCenter.getInstance().addRealTimeStateListener(this);
        DeviceCenter.getInstance().addDeviceConnectListener(this);
    }

    private void refreshStatus(DoorStatusResPayload status) {
        if (status != null) {
            int statusIcon = 2130838027;
            String statusText = "门关了";
            // switch_state 1 shows the open icon and text; every other value, including 0, shows
            // closed.
            if (status.switch_state == 1) {
                statusIcon = 2130838030;
                statusText = "门开了";
            }
            stateIcon.setBackgroundResource(statusIcon);
            this.stateText.setText(statusText);
            int signalVal = status.signal;
            int signalRes;
            // Four quarter bands over 1–100, e.g. signal 60 falls in 51–75. Values of 0, negatives
            // and values above 100 get the fallback icon.
            if (signalVal > 0 && signalVal<=25) {
                signalRes = 2130838082;
            } else if (signalVal > 25 && signalVal<=50) {
                signalRes = 2130838083;
            } else if (signalVal > 50 && signalVal<=75) {
                signalRes = 2130838084;
            } else if (signalVal > 75 && signalVal<=100) {
                signalRes = 2130838085;
            } else {
                signalRes = 2130838081;
            }
            signalIcon.setBackgroundResource(signalRes);

            updateBattery(status.battery);
        }
    }

    // Entry point for the helper classes of this package, which cannot reach the private method.
    static void callRefreshStatus(DoorMagnetActivity activity, DoorStatusResPayload status) {
        activity.refreshStatus(status);
    }

    private void updateBattery(int battery) {
        // Value 1 picks one icon and every other value picks the other, so unlike the lock screen
        // the icon always changes.
        if (1 == battery) {
            batteryIcon.setBackgroundResource(2130838011);
        } else {
            batteryIcon.setBackgroundResource(2130838010);
        }
    }
}
