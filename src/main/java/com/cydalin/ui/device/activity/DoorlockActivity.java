/*
 * Drives a door-lock detail screen. It renders the lock's online, offline and lock state from
 * status payloads, and lets the user drag a handle up onto the key image to request a remote
 * unlock. Releasing the handle near the key opens a password dialog, and confirming it sends the
 * unlock command. An accepted command sets the unlocking flag and starts a ten-second timeout on
 * timeoutHandler; the lock's unlocking or unlocking_error event, or the timeout, then clears the
 * flag and redraws the state through refreshStatus. Drag limits come from view positions measured
 * once, on the first window focus, and read zero until then.
 */
package com.cydalin.ui.device.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.center.device.state.DeviceStateExtra;
import com.cydalin.business.center.device.state.DeviceStateInfo;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.business.device.door.bean.UnlockingErrEventPayload;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.UnlockLoadingView;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.doorlock.view.DoorlockWaveView;

import java.util.List;

/**
 * Lock status lives in lockStatus and the device in the inherited device field. Most handlers
 * check both for null, but refreshStatus, openUnlockRecord and updateLocationView assume they are
 * set.
 */
public class DoorlockActivity extends CoreDeviceDetailActivity {

    // 指纹锁图片资源
    private int[] loadingImages = {
            2130837957,
            2130837958,
            2130837959,
            2130837960,
    };
    // 乖离波图片资源
    private int[] waveImages = {
            2130838079,
            2130838080,
            2130838081,
    };

    // 是否布局完成
    private boolean layoutReady = false;
    // Dialog
    Dialog unlockDialog;
    // Text
    private TextView statusText, hintText;
    private Button recordButton;
    // Images
    private ImageView keyImage;
    /**
     * Animated wave shown while an unlock command is pending, from sendUnlockCommand until the
     * state is redrawn.
     */
    private DoorlockWaveView waveView;
    /**
     * Frame animation shown next to the handle while the lock reports lock_state 0 and the handle
     * is at rest.
     */
    private UnlockLoadingView unlockLoadingView;    // 指纹
    /**
     * The handle the user drags; dragTouchListener only acts on events whose view id matches this
     * view.
     */
    private ImageView dragHandle;
    // Track
    int topKeyY;
    /**
     * Resting left and top of the handle, with topKeyY above as the key image top, all in the
     * frame computed by computeDragBounds; the handle moves only vertically, between topKeyY and
     * dragTop.
     */
    int dragLeft, dragTop;
    /**
     * Raw screen Y of the previous touch event; it is reset after every move, so each ACTION_MOVE
     * applies only the delta since the last event.
     */
    int touchStartY;

    /**
     * True from an accepted unlock command until an unlock event or the timeout; unlock events are
     * ignored while it is false.
     */
    boolean unlocking = false;
    /**
     * Milliseconds to wait for an unlock event before giving up: 10 * 1000 = 10000.
     */
    int unlockTimeout = 10 * 1000;
    /**
     * Handles message 0, which is posted when the unlock command is accepted and removed when an
     * unlock event arrives or the activity is destroyed. It runs on the looper of the thread that
     * creates the activity.
     */
    Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (null != msg) {
                switch (msg.what) {
                    case 0:
                        // The timeout fired without an event: drop the pending state, show a
                        // message, and redraw from the last known status.
                        unlocking = false;
                        updateLoadingMessage(ResourceUtils.getString(2131100054));
                        refreshStatus();
                        break;
                }
            }

            return true;
        }
    });

    // Models
    DLockStatusResPayload lockStatus;

    /**
     * Last handle top seen during a drag. It is reset to dragTop on touch down, so a tap without
     * movement is judged at the resting position.
     */
    private int dragY;

    /**
     * Moves the handle vertically with the finger, clamped between topKeyY and dragTop, and
     * decides on release whether to try an unlock. Example: topKeyY 200, dragTop 800, handle at
     * 800; a finger moving up 50 px puts top at 750, while a move of 700 px gives 100, which is
     * clamped to 200.
     */
    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // onTouch returns true even when this guard fails, so touches on the handle are
            // consumed while device or status is missing.
            if (v.getId() == 2131362084
                    && null != device && null != lockStatus) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only swaps the handle background to the pressed drawable; no status
                        // request is sent here.
                        refreshRealTimeStatus();
                        dragY = dragTop;
                        touchStartY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // v.getTop() already reflects the previous layout call, so adding the
                        // incremental delta keeps the handle under the finger.
                        int yMove = (int) event.getRawY() - touchStartY;
                        int top = v.getTop() + yMove;
                        int bottom = v.getHeight() + top;
                        int left = v.getLeft();
                        int right = v.getWidth() + left;
                        // Upper bound: the handle cannot go above the key image.
                        if (top < topKeyY) {
                            top = topKeyY;
                            bottom = v.getHeight() + top;
                        }

                        // Lower bound: the handle cannot go below its resting position, so it
                        // moves only upward from rest.
                        if (top > dragTop) {
                            top = dragTop;
                            bottom = v.getHeight() + top;
                        }
                        v.layout(left, top, right, bottom);
                        onDragMoved(top);

                        touchStartY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the handle snaps back to rest, then registerListeners redraws
                        // the state and tries an unlock if the last dragY was close enough to the
                        // key.
                        v.layout(dragLeft, dragTop, dragLeft + v.getWidth(),
                                dragTop + v.getHeight());
                        registerListeners();
                        break;
                    // A cancelled gesture snaps back and redraws, but never attempts an unlock.
                    case MotionEvent.ACTION_CANCEL:
                        v.layout(dragLeft, dragTop, dragLeft + v.getWidth(),
                                dragTop + v.getHeight());
                        unregisterListeners();
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    };

    /**
     * Records the position for the release check and updates the hint. Near the key, meaning a
     * distance under the key image height (top 260, topKeyY 200, height 120 gives 60), one hint
     * shows. Farther away the hint is hidden when lock_state is 1 and shows the slide hint
     * otherwise.
     */
    final void onDragMoved(int top) {
        dragY = top;

        // The fingerprint animation stops as soon as the handle moves; showOnlineState restarts it
        // for lock_state 0.
        unlockLoadingView.stop();
        unlockLoadingView.setVisibility(View.INVISIBLE);
        if (Math.abs(top - topKeyY) < keyImage.getHeight()) {
            hintText.setText(ResourceUtils.getString(2131100000));
        } else if (null != lockStatus) {
            if (lockStatus.lock_state == 1) {
                hintText.setVisibility(View.INVISIBLE);
            } else {
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(ResourceUtils.getString(2131100056));
            }
        }
    }

    final void refreshRealTimeStatus() {
        dragHandle.setBackgroundResource(2130837701);
    }

    /**
     * Redraws the current state first, then opens the unlock flow when the released position lies
     * within one key-image height of topKeyY. Example: height 120, topKeyY 200; dragY 310 gives
     * 110, so the dialog path runs, while dragY 330 gives 130 and nothing more happens.
     */
    final void registerListeners() {
        unregisterListeners();

        // 拖到钥匙位置时才尝试开锁
        if (keyImage.getHeight() >= Math.abs(dragY - topKeyY)) {
            updateLocationView();
        }
    }

    /**
     * Only redraws from lockStatus and connectivity.
     */
    final void unregisterListeners() {
        refreshStatus();
    }

    /**
     * Needs lockStatus to be non-null, which the touch guard ensures on the release path. If
     * remote unlock is not 1 or the lock is frozen, a message is shown and the flow stops.
     * Otherwise the password dialog is built once, reused on later attempts, and shown.
     */
    private void updateLocationView() {
        if (lockStatus.remote_unlock != 1) {
            updateLoadingMessage(ResourceUtils.getString(2131099986));
        } else if (1 == lockStatus.freeze) {
            updateLoadingMessage(ResourceUtils.getString(2131099937));
        } else {
            if (null == unlockDialog) {
                unlockDialog = DeviceDialogs
                        .createUnlockDialog(DoorlockActivity.this, new DeviceDialogs.OnPasswordConfirmListener() {
                            @Override
                            public void onPasswordConfirm(String password) {
                                // The entered password goes straight into the unlock command.
                                sendUnlockCommand(password);
                            }

                        });

            }

            unlockDialog.show();
        }

    }

    /**
     * The command is sent only for DoorLockDevice instances. The wave view is shown before the
     * reply arrives.
     */
    private void sendUnlockCommand(String tmpPassword) {
        // Other device types get no command and no UI change.
        if (device instanceof DoorLockDevice) {
            // Besides starting the wave, this also hides the handle, the fingerprint animation and
            // the hint while the command is in flight.
            updateTitle();
            ((DoorLockDevice) device).unlock(tmpPassword, new ResultCallback() {
                @Override
                public void onResultCallback(int errorCode, Object entity) {
                    onResult(errorCode, (Boolean) entity);
                }

                public void onResult(int errorCode, Boolean success) {
                    // 200 means the command was accepted, not that the door opened. The outcome
                    // arrives later as an unlock event, or the timeout fires after unlockTimeout.
                    if (200 == errorCode) {
                        timeoutHandler.sendEmptyMessageDelayed(0, unlockTimeout);
                        unlocking = true;
                    } else {
                        // Any other code redraws the state and maps to a message. 515 and 517
                        // reuse the frozen and remote-disabled messages from updateLocationView,
                        // 404 gets its own, and 505 and 405 share one. Every remaining code shows
                        // a generic message and reopens the dialog for another try.
                        resetUnlockingState();
                        unlocking = false;

                        if (515 == errorCode) {
                            updateLoadingMessage(ResourceUtils.getString(2131099937));
                        } else if (517 == errorCode) {
                            updateLoadingMessage(ResourceUtils
                                    .getString(2131099986));
                        } else if (404 == errorCode) {
                            updateLoadingMessage(ResourceUtils.getString(2131099943));
                        } else if (505 == errorCode
                                || 405 == errorCode) {
                            updateLoadingMessage(ResourceUtils.getString(2131099985));
                        } else {
                            updateLoadingMessage(ResourceUtils.getString(2131100055));
                            if (null != unlockDialog) {
                                unlockDialog.show();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the pending-unlock look: the wave animation starts, the status text changes, and
     * hideLoading hides the drag controls.
     */
    private void updateTitle() {
        waveView.setVisibility(View.VISIBLE);
        waveView.startAnimation();
        statusText.setText(ResourceUtils.getString(2131100051));

        hideLoading();
    }

    /**
     * Same as refreshStatus; called after each unlock outcome.
     */
    final void resetUnlockingState() {
        refreshStatus();
    }

    /**
     * Measures on-screen positions and subtracts the status bar and title bar heights so the
     * values can be compared with getTop and passed to v.layout. The views must already be laid
     * out, which is why onWindowFocusChanged calls this.
     */
    private void computeDragBounds() {
        // drag bar
        int[] point = new int[2];
        dragHandle.getLocationOnScreen(point);
        dragLeft = point[0];
        dragTop = point[1] - DensityUtils.statusBarHeight - titleBar.getHeight();

        // top key
        point = new int[2];
        keyImage.getLocationOnScreen(point);
        topKeyY = point[1] - DensityUtils.statusBarHeight - titleBar.getHeight();

        Logger.debug("DoorlockActivity", "oDragLayoutLeft:" + dragLeft
                + "oDragLayoutTop:" + dragTop + "oTopKey:" + topKeyY);
    }


    /**
     * 发送刷新请求
     */
    private void queryStatus() {
        // Asks the device for a fresh real-time status with no callback; nothing here waits on the
        // reply.
        if (null != device) {
            device.queryRealTimeStatus(null);
        }
    }

    /**
     * Passes the device id under the key that DoorlockOpenRecordActivity reads; device must be
     * non-null.
     */
    final void openUnlockRecord() {
        Intent record = new Intent(this, DoorlockOpenRecordActivity.class);
        record.putExtra("device_id", device.id);
        startActivity(record);
    }


    /**
     * Chooses between offline and online rendering by the device's remote connection, not by
     * lockStatus; device must be set.
     */
    final void refreshStatus() {
        if (!device.isRemoteConnected()) {
            showOfflineState();
        } else {
            showOnlineState();
        }
    }

    /**
     * Hides every drag-related control; showOnlineState shows them again only for lock_state 0.
     */
    private void hideLoading() {
        dragHandle.setVisibility(View.INVISIBLE);
        unlockLoadingView.stop();
        unlockLoadingView.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.INVISIBLE);
    }

    private void hideWave() {
        waveView.stop();
        waveView.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts from a cleared screen, then renders one case, checked in this order: no status yet,
     * always_open 1, lock_state 1, lock_state 0. always_open therefore wins over lock_state. Only
     * the lock_state 0 case brings back the handle, the animation and the hint. Any other
     * lock_state value leaves the text and key image as they were.
     */
    private void showOnlineState() {
        hideLoading();
        hideWave();

        if (null == lockStatus) {
            statusText.setText(ResourceUtils.getString(2131099984));
            statusText.setTextColor(ResourceUtils.getColor(2131296325));
            keyImage.setBackgroundResource(2130837954);

            // Same placeholder signal and power values as the offline view.
            setSignal(-1);
            setPower(-2);

        } else {
            showSignalAndBattery();

            if (1 == lockStatus.always_open) {
                statusText.setText(ResourceUtils
                        .getString(2131099941));
                statusText.setTextColor(ResourceUtils.getColor(2131296296));
                keyImage.setBackgroundResource(2130837961);
            } else if (1 == lockStatus.lock_state) {
                statusText.setText(ResourceUtils.getString(2131099989));
                statusText.setTextColor(ResourceUtils.getColor(2131296325));
                keyImage.setBackgroundResource(2130837963);
            } else if (0 == lockStatus.lock_state) {
                statusText.setText(ResourceUtils.getString(2131099956));
                statusText.setTextColor(ResourceUtils.getColor(2131296325));
                keyImage.setBackgroundResource(2130837954);

                // 显示slide 和提示状态
                dragHandle.setBackgroundResource(2130837702);
                dragHandle.setVisibility(View.VISIBLE);
                unlockLoadingView.setVisibility(View.VISIBLE);
                unlockLoadingView.start();

                hintText.setVisibility(View.VISIBLE);
                hintText.setText(ResourceUtils.getString(2131100056));
            }
        }

    }

    /**
     * Shows the placeholder signal and power and hides the drag controls and wave, whatever
     * lockStatus holds.
     */
    private void showOfflineState() {
        statusText.setText(ResourceUtils.getString(2131099987));
        statusText.setTextColor(ResourceUtils.getColor(2131296322));
        keyImage.setBackgroundResource(2130837962);

        setSignal(-1);
        setPower(-2);

        hideLoading();
        hideWave();
    }

    private void showSignalAndBattery() {
        setSignal(lockStatus.signal);
        setPower(lockStatus.battery);
    }

    /**
     * Reacts only to state changes for this device, matched by id. Any state other than
     * Disconnected renders the online view, without checking isRemoteConnected as refreshStatus
     * does.
     */
    @Override
    public void onDeviceStateChanged(DeviceStateInfo stateInfo, DeviceConnectState state, String diagnose, DeviceStateExtra extra) {
        if (null != device
                && null != stateInfo
                && null != stateInfo.device
                && null != stateInfo.device.id
                && stateInfo.device.id.equals(device.id)) {
            if (state == DeviceConnectState.Disconnected) {
                showOfflineState();
            } else {
                showOnlineState();
            }
        }
    }

    /**
     * For events from this device: ends a pending unlock on success or error events, then requests
     * fresh status for every matching event.
     */
    @Override
    public void onDeviceEventNotified(DeviceStateInfo deviceStateInfo, CNotification notification) {
        super.onDeviceEventNotified(deviceStateInfo, notification);

        if (deviceStateInfo != null && deviceStateInfo.device != null && this.device != null
                && deviceStateInfo.device.id != null
                && deviceStateInfo.device.id.equals(this.device.id) && notification != null) {
            Logger.debug("DoorlockActivity", "onDeviceEventNotified：" + notification);

            // 开锁
            if (notification.uri.equals("event/unlocking") && unlocking) {
                // Cancels the timeout so it cannot report a failure after the success message.
                timeoutHandler.removeMessages(0);
                updateLoadingMessage(ResourceUtils.getString(2131100053));
                unlocking = false;
                resetUnlockingState();
            }
            // 开锁失败
            if (notification.uri.equals("event/unlocking_error") && unlocking) {
                timeoutHandler.removeMessages(0);

                // Error code 1 reopens the password dialog for another try. Codes 2, 3 and any
                // others only show messages, with 3 reusing the remote-disabled message. A payload
                // of another type shows no message but still ends the pending state.
                if (notification.payload != null
                        && notification.payload instanceof UnlockingErrEventPayload) {
                    if (((UnlockingErrEventPayload) notification.payload).code == 1) {
                        updateLoadingMessage(ResourceUtils.getString(2131100052));
                        if (null != unlockDialog) {
                            unlockDialog.show();
                        }
                    } else if (((UnlockingErrEventPayload) notification.payload).code == 2) {
                        updateLoadingMessage(ResourceUtils
                                .getString(2131099945));
                    } else if (((UnlockingErrEventPayload) notification.payload).code == 3) {
                        updateLoadingMessage(ResourceUtils
                                .getString(2131099986));
                    } else {
                        updateLoadingMessage(ResourceUtils
                                .getString(2131100049));
                    }
                }

                unlocking = false;
                resetUnlockingState();
            }

            // Runs even when no unlock is pending.
            queryStatus();
        }
    }

    /**
     * Any state other than Disconnected is handled as a status update with the given payload,
     * which may set lockStatus to null.
     */
    @Override
    protected void onConnectStateChanged(DeviceConnectState state, ResPayload payload) {
        if (state == DeviceConnectState.Disconnected) {
            showOfflineState();
        } else {
            onStatusPayloadUpdated(payload, null);
        }
    }

    /**
     * Casts and stores the payload as lockStatus; a null payload clears it, which sends
     * showOnlineState to its no-status branch. The version list is not used.
     */
    @Override
    protected void onStatusPayloadUpdated(ResPayload payload, List<String> version) {
        if (null != device) {
            lockStatus = (DLockStatusResPayload) payload;
            refreshStatus();
        }
    }

    /**
     * Binds views after the base class has set up its own. The handle gets the drag listener and
     * the two animated views get their frame arrays.
     */
    @Override
    public void initViews() {
        super.initViews();

        // Text
        keyImage = (ImageView) findViewById(2131362083);

        statusText = (TextView) findViewById(2131362078);

        recordButton = (Button) findViewById(2131362077);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUnlockRecord();
            }
        });

        // 位置View
        dragHandle = (ImageView) this.findViewById(2131362084);
        dragHandle.setOnTouchListener(dragTouchListener);

        // 指纹
        unlockLoadingView = (UnlockLoadingView) this
                .findViewById(2131362081);
        unlockLoadingView.setListImg(loadingImages);

        // 乖离波图
        hintText = (TextView) findViewById(2131362079);

        waveView = (DoorlockWaveView) findViewById(2131362082);
        waveView.setListImg(waveImages);

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public Device getCurrentDevice() {

        return device;
    }

    @Override
    public int getContentLayoutId() {
        return 2130903074;
    }

    /**
     * Positions are measured only on the first focus gain, after layout has happened; later layout
     * changes do not update them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !layoutReady) {
            computeDragBounds();
            layoutReady = true;
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so its callback cannot touch views after destroy.
        timeoutHandler.removeMessages(0);
        super.onDestroy();
    }

}
