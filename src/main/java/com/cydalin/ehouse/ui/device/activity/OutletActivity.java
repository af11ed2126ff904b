/*
 * Shows a single-channel outlet's connection, signal strength and on/off state, and switches it.
 * onCreate registers this screen with DeviceCenter for real-time status, connection and
 * notification events, and onDestroy removes it. initData finds the outlet from the intent, binds
 * the views and reads the cached status through queryStatus. That call wires the toggle button
 * only when the status is usable. refreshStatus then asks the device. Cached status, query
 * responses and pushed status all go through updateSignal into updateSwitchState, and switchState
 * then decides whether the next tap switches the outlet on or off.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.DeviceConnectListener;
import com.cydalin.business.center.device.DeviceEvent;
import com.cydalin.business.center.device.DeviceNotifyListener;
import com.cydalin.business.center.device.RealTimeStateListener;
import com.cydalin.business.device.connection.ConnectionInfo;
import com.cydalin.business.device.outlet.bean.Outlet;
import com.cydalin.business.device.outlet.bean.OutletStatusResPayload;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.command.CommandCallback;
import com.cydalin.core.command.bean.Command;
import com.cydalin.core.command.bean.CommandMethod;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.dialog.ItemMenuDialog;

import java.util.List;

/**
 * 插座
 */
public class OutletActivity extends BaseActivity
        implements DeviceNotifyListener, DeviceConnectListener, RealTimeStateListener {
    private CustomTitlebar titlebar;
    /**
     * Null when the intent has no id or the id belongs to a device that is not an Outlet.
     */
    Outlet outlet;
    /**
     * Most recent parsed status, replaced by the cache read, query responses and pushed status.
     */
    OutletStatusResPayload statusPayload;
    LoadingDialog progressDialog;
    ItemMenuDialog settingsPresenter;
    /**
     * Comes from chstatus of the first channel; the toggle listener reads it to choose the
     * direction of the next command.
     */
    int switchState = 1; //0:关 1：开
    private Button toggleButton;
    private ImageView connectIcon, signalIcon, switchIcon;

    /**
     * Starts as Connected, so the icon shows online until a connection event says otherwise.
     */
    DeviceConnectState connectState = DeviceConnectState.Connected;

    /**
     * Any value other than 1 is drawn as off, and the button label names the opposite action.
     */
    private synchronized void updateSwitchState(int newState) {
        this.switchState = newState;

        if(newState!=1){
            switchIcon.setBackgroundResource(R.drawable.aniscene_09);
            toggleButton.setText("打开");
        } else{
            switchIcon.setBackgroundResource(R.drawable.aniscene_08);
            toggleButton.setText("关闭");
        }
    }

    /**
     * Does nothing unless there is at least one channel; only the first channel's state is used.
     */
    private void updateSignal(OutletStatusResPayload statusPayload) {
        if (statusPayload != null && statusPayload.channels != null && !statusPayload.channels.isEmpty()) {
            Logger.info("OutletActivity", "updateSignal:" + statusPayload.toJson());
            int chst = statusPayload.channels.get(0).chstatus;
            int signal = statusPayload.signal;
            int res =  R.drawable.socket_02;

            // Buckets of 25: a signal of 60 falls in 50 to 75 and shows socket_05, while 0,
            // negative values or values above 100 keep socket_02.
            if (signal > 0 && signal <= 25) {
                res = R.drawable.socket_03;
            } else if (signal > 25 && signal <= 50) {
                res = R.drawable.socket_04;
            } else if (signal > 50 && signal <= 75) {
                res = R.drawable.socket_05;
            } else if (signal > 75 && signal <= 100) {
                res = R.drawable.socket_06;
            }

            signalIcon.setBackgroundResource(res);
            updateSwitchState(chst);
        }
    }

    private void registerListeners() {
        DeviceCenter.getInstance().addRealTimeStateListener(this);
        DeviceCenter.getInstance().addDeviceConnectListener(this);
        DeviceCenter.getInstance().addDeviceNotifyListener(this);
    }

    private Outlet getOutletFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // This screen reads the key "deviceId", not the "device_id" used by the lock and
            // rename screens.
            String deviceId = intent.getStringExtra("deviceId");
            Logger.info("OutletActivity", "deviceId:" + deviceId);
            if (!StringUtils.isEmpty(deviceId)) {
                Device device = DeviceCenter.getInstance().getDevice(deviceId);
                // instanceof rejects both null and other device types.
                if(device instanceof Outlet) {
                    return ((Outlet)device);
                }
            }
        }
        return null;
    }


    /**
     * Reads the cached status string without sending a request, so the screen can draw before the
     * device answers.
     */
    private void queryStatus() {
        if (outlet != null) {
            String status = outlet.getRealTimeStatus();
            Logger.info("OutletActivity", "queryOutletSatus2:" + status);
            ResPayload payload = outlet.transformRealTimeStatus(status);
            if(payload != null && payload instanceof OutletStatusResPayload) {
                this.statusPayload = (OutletStatusResPayload) payload;
            } else {
                this.statusPayload = null;
            }

            // With no usable cached status, only a toast is shown and the toggle button gets no
            // click listener.
            if (statusPayload == null
                    || statusPayload.channels == null
                    || statusPayload.channels.isEmpty()) {
                progressDialog.showToast("获取插座信息失败!");
            } else {
                updateSignal(statusPayload);
                toggleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // A dialog local to each tap, separate from the activity's field, so each
                        // command has its own loading indicator.
                        final LoadingDialog progressDialog = new LoadingDialog(OutletActivity.this);
                        progressDialog.show("发送命令中");
                        // Blocks repeated taps until a callback re-enables the button.
                        v.setClickable(false);
                        // Always targets channel 1. switchState 0 sends TOGGLE_ON and any other
                        // value sends TOGGLE_OFF.
                        outlet.toggle(1, switchState == 0 ?
                                OutletStatusResPayload.TOGGLE_ON : OutletStatusResPayload.TOGGLE_OFF,
                                new CommandCallback<ResPayload>() {
                                    @Override
                                    public void onCommandResponse(Command request, ResPayload response) {
                                        // Responses to other methods return here without
                                        // dismissing the dialog or re-enabling the button.
                                        if(request.method != CommandMethod.Action) return;

                                        // The new state is not read from this response;
                                        // refreshStatus queries the device and redraws.
                                        refreshStatus();
                                        progressDialog.dismiss();
                                        v.setClickable(true);
                                    }

                                    @Override
                                    public void onErrorResponse(Command request, Throwable error) {
                                        progressDialog.dismiss();
                                        v.setClickable(true);
                                        progressDialog.showToast("发送失败！");
                                    }
                                });

                    }
                });
            }

        }
    }

    /**
     * Falls back to a generic outlet label when the device has no name.
     */
    private void updateTitle() {
        if (outlet != null){
            String deviceName = outlet.name;
            if (StringUtils.isEmpty(deviceName)) {
                deviceName = "插座";
            }
            titlebar.setBackTxt(deviceName);
        }
    }


    private void unregisterListeners() {
        DeviceCenter.getInstance().removeRealTimeStateListener(this);
        DeviceCenter.getInstance().removeDeviceConnectListener(this);
        DeviceCenter.getInstance().removeDeviceNotifyListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_outlet;
    }

    @Override
    public void onDeviceNotification(DeviceEvent source, CNotification notification) {
        Logger.info("OutletActivity", "event:" + notification.devId + " " + notification.uri);
        // Ignores notifications for any other device.
        if(outlet == null || outlet.id == null
                || !outlet.id.equals(notification.devId)) return;

        // The icon switches to off right away, then the payload's channel state overrides it when
        // present.
        if (("/" + CoapPath.REQ_CTRL_SWITCHOFF).equals(notification.uri)) {
            switchIcon.setBackgroundResource(R.drawable.aniscene_09);
            if(notification.payload != null) {
                // The payload is cast to an outlet status without a type check.
                OutletStatusResPayload outletPayload = (OutletStatusResPayload) notification.payload;
                if (outletPayload != null
                        && outletPayload.channels != null
                        && !outletPayload.channels.isEmpty()) {
                    updateSwitchState(outletPayload.channels.get(0).chstatus);
                }
            }
        }

        // Mirrors the switch-off branch above, starting from the on icon.
        if (("/" + CoapPath.REQ_CTRL_SWITCHON).equals(notification.uri)) {
            switchIcon.setBackgroundResource(R.drawable.aniscene_08);

            if (notification.payload != null) {
                OutletStatusResPayload outletPayload = (OutletStatusResPayload) notification.payload;
                if (outletPayload != null
                        && outletPayload.channels != null
                        && !outletPayload.channels.isEmpty()) {
                    updateSwitchState(outletPayload.channels.get(0).chstatus);
                }
            }
        }
    }

    @Override
    public void onConnectStateChanged(DeviceEvent source, DeviceConnectState connectState, String jsData,
                                      ConnectionInfo connectionInfo) {
        // Only events for this outlet change the stored state, but the icon is redrawn from it on
        // every event.
        if(source.device.id.equals(outlet.id)) {
            this.connectState = connectState;
        }
        if (this.connectState == DeviceConnectState.Disconnected) {
            connectIcon.setBackgroundResource(R.drawable.device_offline);
        } else{
            connectIcon.setBackgroundResource(R.drawable.device_online);
        }
    }

    @Override
    public void onStatusReceived(DeviceEvent source, String jsStatus, List<String> uncachedProperties) {
        Logger.info("OutletActivity", "jsStatus：" + jsStatus);
        // Applies the pushed status only when it belongs to this outlet and is not empty.
        if(source != null && source.device !=null && outlet != null && outlet.id != null &&
                outlet.id.equals(source.device.id) && !TextUtils.isEmpty(jsStatus)){
            statusPayload = (OutletStatusResPayload) outlet.transformRealTimeStatus(jsStatus);
            updateSignal(statusPayload);
        }
    }

    @Override
    public void initData() {
        outlet = getOutletFromIntent();
        progressDialog = new LoadingDialog(this);
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.showBackWithIcons("插座", -1, R.drawable.scene_06);
        connectIcon = (ImageView) findViewById(R.id.conn);//连接状态
        signalIcon = (ImageView) findViewById(R.id.signal_icon);//信号连接状态
        switchIcon = (ImageView) findViewById(R.id.switch_icon);//开关状态图标

        titlebar.setButtonOnClickCallback(new CustomTitlebar.SimpleLeftRightTxtCallback() {
            @Override
            public void onLeftClick() {
                super.onLeftClick();
                finish();
            }

        });

        //connectState
        connectIcon = (ImageView) findViewById(R.id.conn);
        // At this point connectState is still its default unless a connection event arrived after
        // registration in onCreate.
        if(connectState == DeviceConnectState.Disconnected){
            connectIcon.setBackgroundResource(R.drawable.device_offline);
        } else{
            connectIcon.setBackgroundResource(R.drawable.device_online);
        }
        signalIcon = (ImageView) findViewById(R.id.signal_icon);
        switchIcon = (ImageView) findViewById(R.id.switch_icon);
        toggleButton = (Button) findViewById(R.id.btn_switch);

        // The cached status draws the screen and wires the button first, then refreshStatus asks
        // the device for fresh state.
        queryStatus();
        refreshStatus();
        updateTitle();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Needs a non-null outlet, since it calls straight into it.
     */
    public void refreshStatus() {
        outlet.queryRealTimeStatus(new CommandCallback<ResPayload>() {
            @Override
            public void onCommandResponse(Command request, ResPayload response) {
                // Only Query responses update the status; others are ignored.
                if(request.method != CommandMethod.Query) return;
                statusPayload = (OutletStatusResPayload) response;
                updateSignal(statusPayload);
            }

            // Errors are ignored, so the screen keeps its last drawn state.
            @Override
            public void onErrorResponse(Command request, Throwable error) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so DeviceCenter only calls back while this
        // activity exists.
        registerListeners();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before super.onDestroy so no event reaches a screen being torn
        // down.
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the name on return to this screen, so a name changed in the meantime is shown.
        updateTitle();
    }

}
