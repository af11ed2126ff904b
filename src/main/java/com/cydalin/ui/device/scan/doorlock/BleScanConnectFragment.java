/*
 * Screen that connects to a door lock over Bluetooth using its serial number (SN). startConnect
 * either opens an SN scan dialog when no SN is known or starts scanBySn, shows a loading dialog
 * and disables the next button. It also arms a 90-second timeout message. Results arrive through
 * the public onConnectSuccess, onConnectFailure, onConnectError and showLocationDialog methods,
 * each of which cancels the timeout. The connecting flag and connectCount decide whether a failure
 * triggers another scan or the retry dialog.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.BasePresenter;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.device.view.AddDevSetView;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.view.CustomDialog;

public class BleScanConnectFragment extends BaseFragment implements View.OnClickListener {

    private Button nextButton;
    private TipsIndexView tipsView;

    private LoadingDialog progressDialog;
    private CustomDialog locationDialog;


    private CustomDialog bluetoothFailDialog;
    /**
     * Reset to 0 by every startConnect and raised once per failure reported while connecting.
     */
    private int connectCount = 0;
    private String snCode;
    private CustomDialog tipsDialog = null;
    /**
     * Set by startConnect and cleared by onConnectSuccess or the timeout. Failure callbacks are ignored
     * while it is false.
     */
    private boolean connecting = false;


    /**
     * Message 101 is the connection timeout: it ends the attempt, re-enables the button and shows
     * the Bluetooth failure message in the loading dialog. Any pending 101 is removed on success,
     * error, the failure limit, the location dialog or destroy.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return true;
            }

            if (msg.what == 101) {
                // 连接超时
                connecting = false;
                nextButton.setClickable(true);
                progressDialog.hideLoading();
                progressDialog.showFailed(ResourceUtils.getString(R.string.lock_add_bluetooth_fail));
            }
            return false;
        }
    });

    /**
     * Built once and reused; the left button only dismisses, the right one starts a fresh
     * connection attempt.
     */
    private void showBluetoothFailDialog() {
        if (bluetoothFailDialog == null) {
            bluetoothFailDialog = new CustomDialog(getActivity());
            bluetoothFailDialog.setTitle(R.string.lock_add_bluetooth_fail);
            bluetoothFailDialog.setMessage(getString(R.string.lock_add_bluetooth_fail_try));
            bluetoothFailDialog.setContentView(R.layout.lock_add_pop_blue_failed);
            bluetoothFailDialog.setButtonText(R.string.btn_cancle, R.string.lock_add_bluetooth_fail_cancel);

            bluetoothFailDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                    switch (buttonType) {
                        case leftButton:
                            customDialog.dismiss();
                            break;
                        case rightButton:
                            // startConnect runs before the dismiss, so the retry resets
                            // connectCount and re-arms the timeout.
                            startConnect();
                            customDialog.dismiss();
                            break;
                    }
                }
            });

        }

        if (!bluetoothFailDialog.isShowing()) {
            bluetoothFailDialog.show();
        }
    }

    private void startConnect() {

        // With no SN the scan dialog is shown unless one is already up; no scan or timeout is
        // started.
        if (TextUtils.isEmpty(snCode)) {
            if (tipsDialog == null || !tipsDialog.isShowing()) {
                tipsDialog = new LockSnScanDialog(getActivity());
                tipsDialog.show();
            }
        } else {
            // The button stays unclickable until success, error, timeout, the failure limit or the
            // location dialog re-enables it.
            nextButton.setClickable(false);
            progressDialog.showLoading(getString(R.string.lock_add_connecting), false);
            connectCount = 0;
            connecting = true;
            BluetoothManager.getInstance().scanBySn(snCode);
            // Timeout after 90 * 1000 = 90,000 ms.
            timeoutHandler.sendEmptyMessageDelayed(101, 90 * 1000L);
        }
    }

    /**
     * Entry point that supplies the SN and starts connecting at once.
     */
    public void connectWithSn(String snCode) {
        this.snCode = snCode;
        startConnect();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending timeout so its handler does not touch the button or dialog after the
        // fragment is gone.
        timeoutHandler.removeMessages(101);

        super.onDestroy();
        if (bluetoothFailDialog != null && bluetoothFailDialog.isShowing()) {
            bluetoothFailDialog.dismiss();
        }
    }

    public void showLocationDialog(boolean showDialog) {
        // Only a running attempt is stopped: the timeout is cancelled and the button re-enabled
        // before the GPS dialog appears.
        if (progressDialog != null && progressDialog.isLoading()) {
            timeoutHandler.removeMessages(101);
            nextButton.setClickable(true);

            progressDialog.hideLoading();
        }

        if (locationDialog == null) {
            locationDialog = DeviceDialogs.createGpsOffDialog(getActivity(), new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                    switch (buttonType) {
                        // No break: after launching location settings, control falls into
                        // leftButton so the dialog is cancelled too.
                        case rightButton:
                            Intent intent = new Intent();
                            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                            startActivity(intent);
                        case leftButton:
                            customDialog.cancel();
                            break;
                    }
                }
            });
        }

        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mad_guide, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // startConnect and the handlers use progressDialog, so it must exist before the button is
        // clicked.
        progressDialog = new LoadingDialog(getActivity());
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        ((ImageView) rootView.findViewById(R.id.imv_icon)).setImageResource(R.drawable.deviceadd_locker_img2);
        ((TextView) rootView.findViewById(R.id.tv_tips)).setText(R.string.lock_add_bluetooth_tip);
        ((AddDevSetView) rootView.findViewById(R.id.asv_set_count)).updateSteps(2, 1);
        tipsView = ((TipsIndexView) rootView.findViewById(R.id.layout_tips_content));
        tipsView.setUpTips(new CharSequence[]{getResources().getString(R.string.lock_add_bluetooth_content)});
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setText(R.string.lock_add_battery_ok);
        nextButton.setOnClickListener(this);
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        startConnect();
    }

    public void onConnectFailure() {
        // Ignored when no attempt is running or the activity is gone or finishing.
        if (connecting && getActivity() != null && !getActivity().isFinishing()) {
            this.connectCount++;
            SpLogger.logDebug("BLEScanConnectFragment", "connFailure: mCount=" + connectCount + ", snCode=" + this.snCode);
            // Trace: failures 1 to 6 each start a new scan; the 7th (connectCount 7 > 6) stops the
            // timeout, re-enables the button and shows the retry dialog.
            if (connectCount > 6) {
                // show scan end dialog
                timeoutHandler.removeMessages(101);
                nextButton.setClickable(true);

                progressDialog.hideLoading();
                if (getActivity() != null) {
                    showBluetoothFailDialog();
                }
            } else {
                SpLogger.logDebug("BLEScanConnectFragment", "忽略SN  进行蓝牙链接");
                BluetoothManager.getInstance().scanForDevice(5000, false);
            }
        }
    }


    public void onConnectSuccess() {
        timeoutHandler.removeMessages(101);
        this.connecting = false;

        // UI changes go through runOnUiThread so this may be called off the main thread, but
        // getActivity() must not be null at that point.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nextButton.setClickable(true);
                progressDialog.hideLoading();
            }
        });

    }

    /**
     * The button and loading state are restored only when loading is showing; the toast is shown
     * every time.
     */
    public void onConnectError() {
        timeoutHandler.removeMessages(101);
        if (progressDialog != null && progressDialog.isLoading()) {
            nextButton.setClickable(true);

            progressDialog.hideLoading();
        }

        ToastUtil.showShort(getActivity(), getResources().getString(R.string.connect_fail));
    }

}
