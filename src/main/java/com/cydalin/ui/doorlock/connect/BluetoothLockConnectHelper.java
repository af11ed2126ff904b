/*
 * Runs one Bluetooth connection attempt to a door lock at a time and reports the outcome to a
 * single OnToggleListener. connect looks at the lock's state: a lock that is already reachable is
 * reported as success at once, and otherwise a hint dialog or a direct scan by serial number is
 * started, with a 30 s timeout. BluetoothManager callbacks and the timeout all end in
 * handleConnectResult. The first failure offers a retry dialog, and a second failure reports
 * false. releaseConnection unregisters from BluetoothManager and drops the listener, activity and
 * lock, so setListener has to be called again before each connect.
 */
package com.cydalin.ui.doorlock.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;
import com.cydalin.ui.view.CustomDialog;

import java.lang.ref.WeakReference;

public class BluetoothLockConnectHelper implements  BluetoothManager.ConnectionListener{

    /**
     * Used only as the Message.what code for the timeout; the 30 s delay itself is set in
     * startBluetoothConnect.
     */
    private static final int TIME_OUT = 30;
    private WeakReference<BaseActivity> activityRef;
    private DoorLock doorLock;
    /**
     * Becomes true after the first failure dialog is shown. While it is true, connect and the
     * dialog retry go straight to scanning, and the next failure is final.
     */
    private boolean connecting = false;

    private OnToggleListener listener;



    /**
     * Handler(Callback) binds to the Looper of the thread that builds the singleton, so the
     * timeout result arrives on that thread.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == TIME_OUT) {
                SpLogger.logDebug(BluetoothLockConnectHelper.class.getSimpleName(), "TIME_OUT!!!");
                handleConnectResult(false);
            }
            return true;
        }
    });

    public static BluetoothLockConnectHelper getInstance() {
        return BluetoothLockConnectHelper.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final BluetoothLockConnectHelper INSTANCE = new BluetoothLockConnectHelper();
    }

    public void setListener(OnToggleListener toggleListener) {
        // Compared by identity. A different listener re-registers this helper with
        // BluetoothManager, which matters because releaseConnection removes it.
        if (toggleListener == listener) {
            return;
        }
        BluetoothManager.getInstance().addListener(this);
        listener = toggleListener;
    }

    @Override
    public void onScanStatusChanged(boolean isScanning) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            releaseConnection();
            return;
        }
        // When scanning stops, a failure message and the GPS-off dialog are shown. The right
        // button opens location settings and then falls through to cancel the dialog.
        if (!isScanning) {
            activity.dismissLoading();
            activity.showMessage(R.string.dlock_connect_fail);
            DeviceDialogs.createGpsOffDialog(activity, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType resultType, CustomDialog dialog) {
                    switch (resultType) {
                        case rightButton:
                            Intent intent = new Intent();
                            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                            activity.startActivity(intent);
                        case leftButton:
                            dialog.cancel();
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        }
    }

    @Override
    public void onConnected() {
        // Only the timeout is cancelled here. Success is reported later, in onValidated.
        timeoutHandler.removeMessages(TIME_OUT);
    }

    @Override
    public void onScanFailed(boolean b) {
        handleConnectResult(false);
    }

    @Override
    public void onValidated() {
        handleConnectResult(true);
    }

    @Override
    public void onDisconnected() {
        handleConnectResult(false);
    }

    @Override
    public void onValidateFailed() {
        handleConnectResult(false);
    }

    public void connect(Activity activity, DoorLock dLock) {
        connect(activity, dLock, false);
    }

    public void connect(Activity activity, DoorLock dLock, boolean ignoreConnectState) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>((BaseActivity) activity);
        doorLock = dLock;
        if (doorLock == null) {
            ToastUtil.showShort(activity, R.string.global_invalid_device);
            return;
        }

        // Example: a lock that is remote-connected with ignoreConnectState false reports
        // onToggled(true) without scanning. With ignoreConnectState true, only a BLE connection
        // counts.
        if (doorLock.isBLEConnected() || (!ignoreConnectState && doorLock.isRemoteConnected())) {
            if (listener != null) {
                listener.onToggled(true);
                connecting = false;
            }
            releaseConnection();
        } else if (ignoreConnectState || connecting) {
            startBluetoothConnect();
        } else {
            // In every hint dialog, the right button starts the scan and any other button reports
            // false. A sleeping Wi-Fi lock and an offline non-Bluetooth lock only get a toast and
            // are released without notifying the listener.
            if (doorLock.isTempPassword()) {
                showHintDialog(ResourceUtils.getString(R.string.doorlock_temp_pwd_alert));
            }else if (doorLock.isSleep()) {
                if (doorLock.isOnlyBluetooth()) {
                    showHintDialog(ResourceUtils.getString(R.string.bluetooth_lock_sleep_hint2));
                } else if(doorLock.isWifiLock()){
                    ToastUtil.showShort(activity, R.string.device_sleep);
                    releaseConnection();
                }else{
                    showHintDialog(ResourceUtils.getString(R.string.bluetooth_lock_sleep_hint));
                }
            } else if (doorLock.isBluetoothLock()) {
                showHintDialog(ResourceUtils.getString(R.string.bluetooth_lock_offline_hint));
            } else {
                ToastUtil.showShort(activity, ResourceUtils.getString(R.string.device_offline));
                releaseConnection();
            }
        }
    }

    private void startBluetoothConnect() {
        SpLogger.logError("1718","onBLEConnecting");
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            SpLogger.logError("1718","activity == null");
            return;
        }

        if (doorLock == null) {
            SpLogger.logError("1718","mDLock == null");
            handleConnectResult(false);
            return;
        }
        // Loading is shown and the timeout armed before the scan starts, so an immediate failure
        // callback still finds the timeout to remove and the loading to dismiss.
        activity.showLoading(ResourceUtils.getString(R.string.dlock_connect_loading));
        timeoutHandler.sendEmptyMessageDelayed(TIME_OUT, 30 * 1000);
        BluetoothManager.getInstance().scanBySn(doorLock.devSn);
    }

    private void releaseConnection() {
        SpLogger.logError("1718","removeBluetoothResultListener");
        BluetoothManager.getInstance().removeListener(this);
        listener = null;
        if (activityRef != null) {
            activityRef.clear();
        }
        doorLock = null;
        connecting = false;
    }

    private void handleConnectResult(boolean isSucceed) {
        // Removing the timeout first keeps a late TIME_OUT message from producing a second result.
        timeoutHandler.removeMessages(TIME_OUT);
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            releaseConnection();
            return;
        }
        activity.dismissLoading();

        if (isSucceed) {
            if (listener != null) {
                activityRef.clear();
                listener.onToggled(true);
                connecting = false;
            }
            releaseConnection();
        } else if (!connecting) {
            showBluetoothFailDialog();
            connecting = true;
        } else {
            activity.showMessage(R.string.dlock_connect_fail);

            if (listener != null) {
                listener.onToggled(false);
            }

            releaseConnection();
        }
    }

    private void showBluetoothFailDialog() {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.lock_add_bluetooth_fail);
        dialog.setContentView(R.layout.lock_add_pop_blue_failed);
        dialog.setButtonText(R.string.btn_cancle, R.string.lock_add_bluetooth_fail_cancel);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType resultType, CustomDialog dialog) {
                // Retrying keeps connecting true, so this attempt's failure is final. Cancel
                // reports false and releases.
                if(resultType == CustomDialog.ButtonType.rightButton){
                    startBluetoothConnect();
                } else {
                    if (listener != null) {
                        listener.onToggled(false);
                    }
                    BluetoothLockConnectHelper.this.releaseConnection();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showHintDialog(String hint){
        final BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        CustomDialog customDialog = DoorLockDialogs.showMessageDialog(activity, hint);
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType resultType, CustomDialog dialog) {
                if(resultType == CustomDialog.ButtonType.rightButton){
                    startBluetoothConnect();
                } else {
                    if (listener != null) {
                        listener.onToggled(false);
                    }
                    BluetoothLockConnectHelper.this.releaseConnection();
                }
                dialog.cancel();
            }
        });
        customDialog.show();
    }
}
