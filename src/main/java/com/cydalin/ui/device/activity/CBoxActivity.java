/*
 * Shows a C-box's connection state and system time, and offers a check dialog and a remote reboot.
 * Connection callbacks, status updates and a registered broadcast receiver all funnel into
 * refreshConnectState. It redraws every status view and enables or disables both buttons from the
 * device's remote connection. A reboot runs as a small state machine shared through bootState and
 * bootHandler: rebootDevice starts it, and either onConnectionChanged or a 35-second deadline
 * message settles it. onStop clears the deadline and any tip.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.listener.ConnectionInfo;
import com.cydalin.business.center.device.listener.DeviceStateInfo;
import com.cydalin.business.device.cbox.CboxDevice;
import com.cydalin.business.device.cbox.CboxRebootTracker;
import com.cydalin.business.device.cbox.bean.CBoxStatusResPayload;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.ui.cbox.check.CBoxCheckDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import com.cydalin.spotmau.R;

public class CBoxActivity extends BaseDeviceDetailActivity implements View.OnClickListener {
    private ImageView powerIcon;
    private TextView stateText;
    private TextView timeText;
    private TextView timeLabel;
    private Button testButton;
    private Button rebootButton;

    /**
     * Created in onCreate and used by bootHandler, the reboot callback and the button handlers,
     * all of which run after creation.
     */
    LoadingDialog tipHelper;
    /**
     * Null until the first reboot. It becomes booting only after a reboot request returns 200. It
     * then moves to bootSuccess or bootFailed through a Connected callback, the 35-second deadline
     * or a failed request.
     */
    BootState bootState;
    private CBoxActivity$CboxStateChangedReceiver stateReceiver;

    /**
     * Message 0 shows the success tip at once. Message 1 is the reboot deadline and acts only
     * while still booting, settling the result from the connect state DeviceCenter reports at that
     * moment. If no Connected callback arrives within 35 seconds, that single check decides the
     * outcome.
     */
    Handler bootHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        tipHelper.dismiss();
                        tipHelper.showTip(ResourceUtils.getString(R.string.cbox_boot_success));
                        break;
                    case 1:
                        tipHelper.dismiss();
                        if (bootState == BootState.booting) {
                            DeviceConnectState state = DeviceCenter.getInstance().getDeviceConnectState(device.id);
                            Logger.log("CBoxActivity", "state:" + state);
                            if (state == DeviceConnectState.Connected) {
                                tipHelper.showTip(ResourceUtils.getString(R.string.cbox_boot_success));
                                bootState = BootState.bootSuccess;
                                updateConnectState(true);
                            } else {
                                tipHelper.showTip(ResourceUtils.getString(R.string.cbox_boot_fail));
                                bootState = BootState.bootFailed;
                                updateConnectState(false);
                            }
                        }
                        break;

                }
            }
        }
    };

    /**
     * The "cbox_isonline" extra is only logged. The online state is read again from the displayed
     * device, and only when the broadcast names a CboxDevice with the same id.
     */
    private void parseBroadcast(Intent intent) {
        Device target = DeviceCenter.getInstance().getDeviceById(intent.getStringExtra("device_id"));
        CboxDevice dev = null;
        if (target instanceof CboxDevice) {
            dev = (CboxDevice) target;
        }
        boolean isOnline = intent.getBooleanExtra("cbox_isonline", false);
        Logger.log("CBoxActivity", "parseCboxBroadcaset:" + dev
                + " isOnline:" + isOnline
        );
        if (dev != null && device != null && device.id.equals(dev.id)) {
            refreshConnectState();
        }
    }

    /**
     * Entry point for the state receiver to hand over a received broadcast.
     */
    static void handleStateBroadcast(CBoxActivity activity, Intent intent) {
        activity.parseBroadcast(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cbox;
    }

    /**
     * Toggles every status view and both buttons together, so an offline box cannot be tested or
     * rebooted from the buttons. Power and signal get fixed values for each case.
     */
    private void updateConnectState(boolean isOnline) {
        powerIcon.setImageResource(isOnline ? R.drawable.icon_cbox : R.drawable.icon_cbx_offline);
        stateText.setText(isOnline ? ResourceUtils.getString(R.string.device_state_connected)
                : ResourceUtils.getString(R.string.device_state_disconnected));
        stateText.setTextColor(isOnline ? getResources().getColor(R.color.bg_lianying_bind)
                : getResources().getColor(R.color.risk_unhandled_title));
        setPower(isOnline ? -1 : -3);
        setSignal(isOnline ? 100 : 0);
        timeLabel.setVisibility(isOnline ? View.VISIBLE : View.INVISIBLE);
        timeText.setVisibility(isOnline ? View.VISIBLE : View.INVISIBLE);
        testButton.setEnabled(isOnline);
        rebootButton.setEnabled(isOnline);
    }

    /**
     * refreshConnectState runs first because it makes the time views visible when online. Hiding
     * them afterwards keeps a zero or empty time hidden. The text is set only in the other branch.
     */
    private void showSysTime(int sysTime) {
        String time = formatTime(sysTime);
        refreshConnectState();
        if (sysTime == 0 || StringUtils.isEmpty(time)) {
            timeText.setVisibility(View.INVISIBLE);
            timeLabel.setVisibility(View.INVISIBLE);
        } else {
            timeText.setText(time);
        }
    }

    /**
     * Seconds are widened to long before multiplying, so 3,000,000 s becomes 3,000,000,000 ms
     * instead of overflowing an int. The result is a time of day in the default time zone; for
     * example, 3661 s gives 01:01:01 in UTC.
     */
    private String formatTime(int second) {
        Long msecond = new Long(second) * 1000;
        Date date = new Date(msecond);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(date);
    }

    /**
     * The result is delayed so the loading tip stays up for at least two seconds. A result after
     * 500 ms waits 1500 ms more, while one after 2500 ms runs at once. On code 200 the tracker is
     * told, the state becomes booting and the 35-second deadline message is queued. Any other code
     * ends in a failure tip.
     */
    private void rebootDevice() {
        if (device != null && device instanceof CboxDevice) {
            final long startTime = System.currentTimeMillis();
            tipHelper.showLoading(ResourceUtils.getString(R.string.cbox_boot_ing));
            ((CboxDevice) device).reboot(new ResultCallback() {

                public void onRebootResult(final int state, Boolean obj) {
                    long msTime = 0;
                    // keep the loading tip visible for at least two seconds
                    if (System.currentTimeMillis() - startTime < 2 * 1000) {
                        msTime = 2 * 1000 - (System.currentTimeMillis() - startTime);
                    }
                    Logger.log("CBoxActivity", "reBoot: state:" + state + "  time:" + msTime);
                    bootHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (state == 200) {
                                CboxRebootTracker.onRebootStarted();
                                bootState = BootState.booting;
                                bootHandler.sendEmptyMessageDelayed(1, 35 * 1000);
                            } else {
                                tipHelper.dismiss();
                                bootState = BootState.bootFailed;
                                tipHelper.showTip(ResourceUtils.getString(R.string.cbox_boot_fail));
                            }
                        }
                    }, msTime);
                }

                @Override
                public void onResultCallback(int resultCode, Object resultData) {
                    onRebootResult(resultCode, (Boolean) resultData);
                }
            });
        }
    }

    /**
     * Only CboxDevice instances get the check dialog, keyed by the device id.
     */
    private void showTestDialog() {
        if (device != null && device instanceof CboxDevice) {
            CBoxCheckDialog dialog = CBoxCheckDialog.newInstance(device.id);
            dialog.show(getSupportFragmentManager(), "testCBoxDialog");
        }
    }

    private void refreshConnectState() {
        if (device != null) {
            updateConnectState(device.isRemoteConnected());
        }
    }

    /**
     * The receiver is built with this activity. It is registered in onCreate and removed in
     * onDestroy.
     */
    private void registerStateReceiver() {
        stateReceiver = new CBoxActivity$CboxStateChangedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cydalin.com.cbox.upgrade.connected");
        registerReceiver(stateReceiver, filter);
    }

    private void unregisterStateReceiver() {
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    /**
     * Acts only for the displayed device. A Connected state during a reboot cancels the deadline,
     * marks success and shows the success tip through message 0. Every Connected state also
     * requests fresh real-time status, and any state refreshes the views.
     */
    @Override
    public void onConnectionChanged(DeviceStateInfo target, DeviceConnectState state, String reason, ConnectionInfo info) {
        Logger.log("CBoxActivity", "" +
                "target" + target
                + "state:" + state
        );
        if (target != null && target.device != null && device != null && device.id.equals(target.device.id)) {
            if (state == DeviceConnectState.Connected) {
                if (bootState == BootState.booting) {
                    bootHandler.removeMessages(1);
                    bootState = BootState.bootSuccess;
                    bootHandler.sendEmptyMessage(0);
                }
                device.queryRealTimeStatus(null);
            }
            refreshConnectState();
        }
    }

    @Override
    protected void onConnectStateChanged(DeviceConnectState state, ResPayload payload) {
        refreshConnectState();
    }

    /**
     * The cast assumes that any payload whose keys include "sys_time" is a CBoxStatusResPayload.
     */
    @Override
    protected void onStatusPayloadUpdated(ResPayload payload, List<String> keys) {
        refreshConnectState();
        if (payload != null && keys != null && keys.contains("sys_time")) {
            CBoxStatusResPayload status = (CBoxStatusResPayload) payload;
            if (status != null) {
                showSysTime(status.sys_time);
            }
        }
    }

    /**
     * Binds the views that updateConnectState touches. Both buttons share this activity as their
     * click listener.
     */
    @Override
    public void initView() {
        super.initView();
        testButton = (Button) findViewById(R.id.testButton);
        rebootButton = (Button) findViewById(R.id.rebootButton);
        powerIcon = (ImageView) findViewById(R.id.powerIcon);
        stateText = (TextView) findViewById(R.id.stateText);
        timeText = (TextView) findViewById(R.id.timeText);
        timeLabel = (TextView) findViewById(R.id.timeLabel);
        testButton.setOnClickListener(this);
        rebootButton.setOnClickListener(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Both buttons require a remote connection; when offline, the views are refreshed and a prompt
     * is shown. A null device falls to the else branch, where the called methods do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.testButton:
                if (device != null && !device.isRemoteConnected()) {
                    refreshConnectState();
                    tipHelper.showTip(ResourceUtils.getString(R.string.cbox_state_prompt));
                } else {
                    showTestDialog();
                }
                break;
            case R.id.rebootButton:
                if (device != null && !device.isRemoteConnected()) {
                    refreshConnectState();
                    tipHelper.showTip(ResourceUtils.getString(R.string.cbox_state_prompt));
                } else {
                    rebootDevice();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipHelper = new LoadingDialog(this);
        registerStateReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterStateReceiver();
        super.onDestroy();
    }

    /**
     * Dismisses any tip and drops the reboot deadline. A state left at booting can then be settled
     * only by a later Connected callback.
     */
    @Override
    public void onStop() {
        tipHelper.dismiss();
        bootHandler.removeMessages(1);
        super.onStop();
    }
}
