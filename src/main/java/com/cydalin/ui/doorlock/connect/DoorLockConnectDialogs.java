/*
 * Static entry points that connect a DoorLockV4 over Bluetooth through BluetoothLockConnectHelper
 * and, after success, act on an integer status. Status 1 unlocks the lock, status 3 opens its
 * settings, and status 2 connects while ignoring remote connectivity. With checkBLE true, a failed
 * connection offers one retry dialog. That retry runs with checkBLE false, so a second failure
 * shows nothing from here.
 */
package com.cydalin.ui.doorlock.connect;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;
import com.cydalin.ui.unlock.UnlockingFragment;
import com.cydalin.ui.view.CustomDialog;

public class DoorLockConnectDialogs {

    public static void connectWithChecks(Activity activity, DeviceBase device, int status, boolean checkBLE) {
        // Only DoorLockV4 devices continue; connectBluetooth later casts the device to DoorLock.
        if (device == null || !(device instanceof DoorLockV4)) {
            return;
        }

        // With checkBLE true, the status-3 hint is skipped and every status connects directly.
        if(checkBLE){
            connectBluetooth(activity, device, status, checkBLE);
            return;
        }
        // Status 3 is the only value that shows a hint first; 2 and every other value connect at
        // once.
        if (status == 2) {
            connectBluetooth(activity, device, status, checkBLE);
        } else if (status == 3) {
            String hint = ResourceUtils.getString(R.string.bluetooth_lock_wifi_hint);
            showHintThenRetry(activity, device, hint, status, checkBLE);
        } else {
            connectBluetooth(activity, device, status, checkBLE);
        }
    }

    public static void connect(Activity activity, DeviceBase device, int status) {
        connectWithChecks(activity, device, status, false);
    }

    private static void showHintThenRetry(Activity activity, DeviceBase device, String hint, int status, boolean checkBLE) {
        CustomDialog customDialog = DoorLockDialogs.showMessageDialog(activity, hint);
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                dialog.cancel();
                if (type == CustomDialog.ButtonType.rightButton) {
                    connectBluetooth(activity, device, status, checkBLE);
                }
            }
        });
        customDialog.show();
    }

    public static void connectBluetooth(Activity activity, DeviceBase device, int status, boolean checkBLE) {
        // The listener must be set before connect, because connect may report synchronously and an
        // earlier release cleared the previous listener.
        BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {
            @Override
            public void onToggled(boolean success) {
                if (success) {
                    handleStatusAction((BaseActivity) activity, device, status);
                } else {
                    // Example: checkBLE true fails, so showRetryDialog runs with false. If that
                    // retry also fails, this branch is skipped and the user sees nothing more
                    // here.
                    if(checkBLE){
                        showRetryDialog(activity, device, status, !checkBLE);
                    }
                }
            }
        });
        // status == 2 becomes ignoreConnectState, so a remote connection alone is not treated as
        // success.
        BluetoothLockConnectHelper.getInstance().connect(activity, (DoorLock) device, status == 2);
    }

    private static void handleStatusAction(FragmentActivity activity, DeviceBase device, int status) {
        if (status == 1) {
            if (DoorLockDialogs.checkCanUnlock(activity, device.id)) {
                // Only a saved keep flag with a non-empty stored password unlocks directly;
                // otherwise the user is asked for the password. When checkCanUnlock is false,
                // nothing happens.
                if (DoorLockDialogs.loadKeepFlag(device.id) && !StringUtils.isEmpty(DoorLockDialogs.loadOpenPassword(device.id))) {
                    showUnlockDialog(activity, device, DoorLockDialogs.loadOpenPassword(device.id));
                } else {
                    unlockByPassword(activity, device);
                }
            }
        } else if (status != 2 && status == 3) {
            AppNavigator.openDoorlockSettings(activity, device.id);
        }
    }

    private static void showRetryDialog(Activity activity, DeviceBase device, int status, boolean checkBLE) {
        CustomDialog customDialog = new CustomDialog(activity);
        customDialog.setTitle(R.string.lock_add_bluetooth_fail);
        customDialog.setMessageRes(R.string.lock_add_bluetooth_fail_try);
        customDialog.setContentView(R.layout.lock_add_pop_blue_failed);
        customDialog.setButtonText(R.string.btn_cancle, R.string.lock_add_bluetooth_fail_cancel);
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                // The dialog is dismissed before retrying, so the new attempt's dialogs are not
                // stacked on it.
                dialog.dismiss();
                if (type == CustomDialog.ButtonType.rightButton) {
                    connectBluetooth(activity, device, status, checkBLE);
                }
            }
        });
        customDialog.show();
    }

    private static void unlockByPassword(Activity activity, DeviceBase deviceArg) {
        DoorLockDialogs.showPwdDialogForDevice(activity, deviceArg, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int statusCode, String password) {
                // statusCode is not checked; whatever password arrives is used for the unlock
                // attempt.
                showUnlockDialog((BaseActivity) activity, deviceArg, password);
            }
        });
    }

    private static void showUnlockDialog(FragmentActivity activity, DeviceBase dev, String password) {
        UnlockingFragment unlockingFragment = UnlockingFragment.newInstance(dev.id, password);
        unlockingFragment.setResultCallback(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int statusCode, Integer unlockStatus) {
                // On 200 a result toast is shown. Otherwise, if resetPasswordIfNeeded returns
                // true, the password prompt opens again, which can repeat the unlock cycle.
                if (unlockStatus == 200) {
                    ToastUtil.showShort(activity, DoorLockDialogs.getUnlockResultMessage(dev.id, unlockStatus));
                } else {
                    if (DoorLockDialogs.resetPasswordIfNeeded(dev.id, unlockStatus)) {
                        unlockByPassword(activity, dev);
                    }
                }
            }
        });
        unlockingFragment.show(activity.getSupportFragmentManager(), "UnlockDialog");
    }
}
