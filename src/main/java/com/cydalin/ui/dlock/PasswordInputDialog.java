/*
 * Shows a bottom-anchored dialog where the user types a door-lock password on a custom keyboard
 * into a grid view; when the grid reports a complete password, it goes to the result callback with
 * code 0 and the dialog closes. The lock is looked up in DeviceCenter by the id argument. For a
 * Bluetooth lock with a remote connection, a Timer sends a keep-alive every 15 seconds while the
 * dialog is open. A connection change for that lock away from Connected stops the keep-alive, and
 * dismissal cancels the task and timer and unregisters the listener. A remember toggle stores a
 * keep flag per lock id through DoorLockDialogs.
 */
package com.cydalin.ui.dlock;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.ui.device.view.CustomKeyboard;
import com.cydalin.ui.device.view.CustomKeyboardAdapter;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.view.BaseAlertDialogFragment;

import java.util.Timer;
import java.util.TimerTask;

public class PasswordInputDialog extends  BaseAlertDialogFragment implements MonitorHost.ConnectStateListener {
    private DoorLock lock;
    private ResultCallback<String> resultCallback;
    private CustomGridPasswordView pwdView;
    /**
     * Non-null only while a keep-alive task is scheduled; resetFragmentFlags checks it so that a
     * second task is not added.
     */
    private RefreshTask refreshTask;
    /**
     * Created in onCreate and cancelled in onDismiss; a cancelled Timer accepts no new tasks, so
     * the field is cleared.
     */
    private Timer timer;

    public static PasswordInputDialog newInstance(String lockId) {
        PasswordInputDialog dialog = new PasswordInputDialog();
        Bundle args = new Bundle();
        args.putString("deviceId", lockId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Cancels only the task and leaves the timer usable; clearing the field lets
     * resetFragmentFlags schedule a new one.
     */
    private void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * The first keep-alive runs at once (delay 0), then every 15 * 1000 ms = 15 seconds.
     */
    private void resetFragmentFlags() {
        if (lock != null && lock.isBluetoothLock() && lock.isRemoteConnected()) {
            if (refreshTask == null) {
                refreshTask = new RefreshTask();
                timer.schedule(refreshTask, 0, 15 * 1000);
            }
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The password, task, timer and listener are all released before super.onDismiss.
        pwdView.clearPassword();
        cancelRefresh();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        super.onDismiss(dialog);
    }

    @Override
    protected void loadArguments() {
        if (getArguments() != null) {
            String lockId = getArguments().getString("deviceId");
            // A device that is missing or is not a DoorLock dismisses the dialog and leaves lock
            // null; the other methods check for that.
            DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(lockId);
            if (deviceBase != null && deviceBase instanceof DoorLock) {
                lock = (DoorLock) deviceBase;
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void onConnectState(DeviceMonitor monitor, DeviceConnectState state, String s,
                               Querying.QueryResultType type) {
        // Only events for this lock count, and any state other than Connected stops the
        // keep-alive; nothing here starts it again.
        if (lock != null && monitor.device.id.equals(lock.id) && !state.equals(DeviceConnectState.Connected)) {
            cancelRefresh();
        }
    }

    public void setResultCallback(ResultCallback<String> resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDismiss.
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        timer = new Timer();
        // The timer must exist before this call because resetFragmentFlags schedules on it, and
        // the keep-alive starts only if loadArguments has already set lock.
        resetFragmentFlags();
        setCancelable(true);
    }

    @Override
    protected void initViews(View root) {
        final ImageView iv_cancel = (ImageView) root.findViewById(R.id.iv_doorlock_inputcancel);
        final ImageView iv_sel = (ImageView) root.findViewById(R.id.iv_doorlock_sel);
        LinearLayout ll_remember = (LinearLayout) root.findViewById(R.id.ll_doorlock_remember);
        pwdView = (CustomGridPasswordView) root.findViewById(R.id.gp_doorlock_view);
        CustomKeyboard keyboard = (CustomKeyboard) root.findViewById(R.id.kb_doorlock_board);

        iv_sel.setSelected(DoorLockDialogs.loadKeepFlag(lock == null ? "" : lock.id));
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ll_remember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the icon and saves the new state at once.
                iv_sel.setSelected(! iv_sel.isSelected());
                DoorLockDialogs.saveKeepFlag(lock == null ? "" : lock.id,
                        iv_sel.isSelected());
            }
        });

        pwdView.setOnPasswordChangeListListener(new CustomGridPasswordView.PasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String result) {
                if (resultCallback != null) {
                    resultCallback.onResultCallback(0, result);
                }
                dismiss();
            }
        });

        keyboard.setOnIntemClickListener(new CustomKeyboardAdapter.KeyListener() {
            @Override
            public void onKeyClick(int pos, String value) {
                // The "del" key removes the last digit, "cancel" closes the dialog, and any other
                // key value is appended to the password.
                if ("del".equals(value)) {
                    pwdView.deleteLastDigit();
                } else if ("cancel".equals(value)) {
                    dismiss();
                } else {
                    pwdView.setPasswordAppend(value);
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_doorlock_input_pwd;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected double getHeightRatio() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected double getWidthRatio() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Runs on the Timer's background thread; it casts lock to DoorLockV4 and sends a keep-alive
     * with a null callback.
     */
    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            ((DoorLockV4) lock).reqKeepAlive(null);
        }
    }
}
