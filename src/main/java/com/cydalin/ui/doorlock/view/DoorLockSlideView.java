/*
 * Provides a slide-to-unlock control for one door lock chosen from a list, with a popup to switch
 * locks when there are several. Finishing the slide runs startUnlock. DoorLockV4 locks go to
 * connection dialogs, while other locks must pass permission, sleep, connection and status checks
 * before a password is taken from storage or a dialog and sent as a remote-unlock request. For
 * most locks an accepted request sets the unlocking flag and starts a 30 s timeout, and device
 * packets arriving through DeviceCenter then report success or failure. currentDoorLock, unlocking
 * and the handler's pending timeout message are the state these paths share.
 */
package com.cydalin.ui.doorlock.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.door.bean.UnlockingErrEvent;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.device.view.UnlockingView;
import com.cydalin.ui.dlock.DlockSleepDialog;
import com.cydalin.ui.doorlock.connect.DoorLockConnectDialogs;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.mdb.view.DeviceListPopup;
import com.cydalin.ui.room.util.RoomUtils;
import app.component.AppServices;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DoorLockSlideView extends FrameLayout implements MonitorHost.PacketListener, View.OnClickListener, DeviceListPopup.OnItemSelectListener {

    // 远程开锁超时定时器msg
    private final int ID_MSG_REMOTE_OPEN_TIMEOUT = 3;
    private Handler handler;
    private Context context;
    private UnlockingView unlockingView;
    private ImageView selectDoorIcon;

    private DeviceListPopup deviceSelectPopup;
    private DoorLock currentDoorLock;
    /**
     * This view's own copy, filled by setDoorLocks. A size above 1 is what enables the lock picker
     * and its hiding during a touch.
     */
    private List<DeviceBase> doorLocks = new ArrayList<>();
    /**
     * True only between a 200 reply to a remote-unlock request and either the matching device
     * event or the timeout. onPacket ignores unlock events while it is false.
     */
    private boolean unlocking = false;

    public DoorLockSlideView(Context context) {
        super(context);
        initView(context);
    }

    public DoorLockSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The handler holds this view only weakly, so the delayed timeout message cannot keep the
        // view alive.
        handler = new UnlockTimeoutHandler(this);
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_doorlock_slide, this, true);
        selectDoorIcon = (ImageView) rootView.findViewById(R.id.iv_cateye_answer_select_door_lock);
        selectDoorIcon.setOnClickListener(this);
        unlockingView = (UnlockingView) rootView.findViewById(R.id.unlocking_view);
        unlockingView.setOnUnlockingControllerListener(new UnlockingView.UnlockingControllerListener() {
            @Override
            public void onUnlock() {
                startUnlock();
                unlockingView.slideBack();
            }
        });
        unlockingView.setUnlockingOnTouchListener(new UnlockingView.UnlockingTouchListener() {
            @Override
            public void onTouchDown() {
                // Hides the lock picker while the slider is held, but only when there is a choice
                // of locks, and shows it again on release.
                if (doorLocks != null && doorLocks.size() > 1) {
                    selectDoorIcon.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onTouchUp() {
                if (doorLocks != null && doorLocks.size() > 1) {
                    selectDoorIcon.setVisibility(VISIBLE);
                }
            }
        });
        unlockingView.setOpenPercentage(0.5f);
        // Registers for device packets as soon as the view is built. Only unregisterListener
        // removes that registration.
        DeviceCenter.getInstance().addOnDeviceEventListener(this);
    }

    public DoorLockSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DoorLockSlideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * The argument must not be null, because addAll is called on it before any check. Its first
     * element must be a DoorLock, since it becomes currentDoorLock through a cast. An empty list
     * leaves currentDoorLock as it was and hides the picker, and a single lock also hides it.
     */
    public void setDoorLocks(List<DeviceBase> doorLocks) {
        this.doorLocks.clear();
        this.doorLocks.addAll(doorLocks);
        if (this.doorLocks != null && this.doorLocks.size() > 0) {
            setDeviceName(this.doorLocks.get(0).name);
            currentDoorLock = (DoorLock) this.doorLocks.get(0);
            if (this.doorLocks.size() == 1) {
                selectDoorIcon.setVisibility(GONE);
            } else {
                selectDoorIcon.setVisibility(VISIBLE);
            }
        } else {
            selectDoorIcon.setVisibility(GONE);
        }
    }

    public void unregisterListener() {
        DeviceCenter.getInstance().removeOnDeviceEventListener(this);
    }

    private void setDeviceName(String name) {
        // Names longer than 10 characters keep their first 7 characters and end in "...". For
        // example, a 12-character name becomes 10 characters: 7 plus the three dots.
        if (name.length() > 10) {
            StringBuilder sb = new StringBuilder(name);
            sb.replace(7, name.length(), "...");
            name = sb.toString();
        }
        unlockingView.setNormalText(name + " · " + ResourceUtils.getString(R.string.doorlock_slide_unlock));
    }

    /**
     * The popup is built on its first opening and reused afterwards. It only opens when more than
     * one lock is known.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cateye_answer_select_door_lock:
                if (doorLocks != null && doorLocks.size() > 1) {
                    if (deviceSelectPopup == null) {
                        deviceSelectPopup = new DeviceListPopup(context, v, doorLocks);
                        deviceSelectPopup.setListener(this);
                    }
                    deviceSelectPopup.show();
                }
                break;
        }
    }

    /**
     * Handles DoorLockV4 locks in place of the status checks in startUnlock. It needs a resumed
     * activity to host its dialogs and returns without any message when there is none.
     */
    private void unlockDevice(final DeviceBase deviceBase) {
        final Activity activity = ActivityTracker.getInstance().getResumedActivity();
        if (activity == null) {
            return;
        }

        if (!RoomUtils.isManageable(currentDoorLock)) {
            ToastUtil.showShort(getContext(), R.string.doorlock_unlocking_err_mem);
            return;
        }

        // A sleeping lock that is neither Bluetooth-connected nor a Wi-Fi lock gets the sleep
        // dialog instead of a connection attempt, unless the keep flag stored under its productId
        // is set. Choosing Bluetooth in that dialog starts a Bluetooth connection.
        if (!currentDoorLock.isBLEConnected() && currentDoorLock.isSleep() && !currentDoorLock.isWifiLock()
                && !DoorLockDialogs.loadKeepFlag(currentDoorLock.productId)) {
            DlockSleepDialog sleepDialog = new DlockSleepDialog(activity);
            sleepDialog.setOnSleepChoiceListener(new DlockSleepDialog.OnSleepChoiceListener() {
                @Override
                public void onSleepChoice(boolean canBluetooth) {
                    if (canBluetooth) {
                        DoorLockConnectDialogs.connectBluetooth(activity, currentDoorLock, 1, false);
                    }
                }
            });
            sleepDialog.show();
            DoorLockDialogs.onSleepDialogShown(currentDoorLock.productId);
            return;
        }

        DoorLockConnectDialogs.connect(activity, deviceBase, 1);
    }

    /**
     * Runs when the slide completes. The checks run in order, and the first one that fails shows
     * its toast and stops: lock type, member rights, sleep, remote connection, then the reported
     * status.
     */
    public void startUnlock() {
        DoorLock lock = currentDoorLock;
        if (lock == null) {
            return;
        }
        if (lock instanceof DoorLockV4) {
            unlockDevice(lock);
            return;
        }
        if (!RoomUtils.isManageable(currentDoorLock)) {
            ToastUtil.showShort(getContext(), R.string.doorlock_unlocking_err_mem);
            return;
        }
        if (currentDoorLock.isSleep()) {
            ToastUtil.showShort(getContext(), R.string.doorlock_unlocking_err_sleep);
            return;
        }
        if (!currentDoorLock.isRemoteConnected()) {
            ToastUtil.showShort(getContext(), R.string.device_offline);
            return;
        }

        // If no status string is cached, or it does not parse to a status, the status checks are
        // skipped and the unlock goes ahead.
        String status = DeviceCenter.getInstance().getDeviceInfo(currentDoorLock.id);
        SpLogger.logDebug("MdbAnswerFragment", "status:" + status);
        if (!TextUtils.isEmpty(status)) {
            DoorLockStatus doorLockStatus = (DoorLockStatus) currentDoorLock.transformRealTimeStatus(status);
            if (null != doorLockStatus) {
                // Mode 2 and mode 0 each block with their own message. Locks for which
                // isProduct2005Or2006 is true skip the always_open and remote_unlock checks but
                // are blocked when multi_validation is 1. Legacy-protocol locks are blocked for
                // any non-zero multi_validation, for example 2.
                if (doorLockStatus.mode == 2) {
                    ToastUtil.showShort(getContext(), R.string.doorlock_mode_conversation_cannot_exc);
                    return;
                } else if (doorLockStatus.mode == 0) {
                    ToastUtil.showShort(getContext(), R.string.doorlock_mode_switching_toast);
                    return;
                } else if (!currentDoorLock.isProduct2005Or2006() && doorLockStatus.always_open == 1) {
                    ToastUtil.showShort(getContext(), R.string.doorlock_alwaysopen_nounlock);
                    return;
                } else if (doorLockStatus.freeze == 1) {
                    ToastUtil.showShort(getContext(), R.string.doorlock_unlocking_err_freezed);
                    return;
                } else if (!currentDoorLock.isProduct2005Or2006() && doorLockStatus.remote_unlock != 1) {
                    ToastUtil.showShort(getContext(), R.string.doorlock_not_remote_unlock);
                    return;
                } else if (doorLockStatus.lock_state == 1) {
                    ToastUtil.showShort(getContext(), R.string.doorlock_already_open);
                    return;
                } else if (currentDoorLock.isProduct2005Or2006() && doorLockStatus.multi_validation == 1) {
                    ToastUtil.showShort(getContext(), R.string.doorlock_multi_validation_enable);
                    return;
                } else if (currentDoorLock.isLegacyProtocol() && doorLockStatus.multi_validation != 0) {
                    ToastUtil.showShort(getContext(), R.string.doorlock_multi_validation_enable);
                    return;
                }
            }
        }

        verifyAndUnlock();
    }

    /**
     * A saved password is used only when the keep flag is set and the password is non-empty, and
     * it is sent as a member request. Otherwise a dialog asks the user, and the entry is sent as a
     * remote-unlock request. The view's context must be an Activity for that dialog.
     */
    private void verifyAndUnlock() {
        DeviceBase doorLock = currentDoorLock;
        if (null == doorLock) {
            return;
        }

        if (DoorLockDialogs.loadKeepFlag(doorLock.id) && !StringUtils.isEmpty(DoorLockDialogs.loadOpenPassword(currentDoorLock.id))) {
            sendUnlockPassword(DoorLockDialogs.loadOpenPassword(currentDoorLock.id), true);
        } else {
            DoorLockDialogs.showPwdDialogForDevice((Activity) getContext(), currentDoorLock, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int i, String s) {
                    sendUnlockPassword(s, false);
                }
            });
        }
    }

    /**
     * Shows the message for the code. If resetPasswordIfNeeded then returns true, it starts over
     * through verifyAndUnlockDevice, which prompts again unless a saved password still qualifies.
     */
    private void showUnlockError(int code) {
        if (currentDoorLock == null) {
            return;
        }

        ToastUtil.showShort(getContext(), DoorLockDialogs.getUnlockResultMessage(currentDoorLock.id, code));

        if (DoorLockDialogs.resetPasswordIfNeeded(currentDoorLock.id, code)) {
            verifyAndUnlockDevice(currentDoorLock);
        }
    }

    private void sendUnlockPassword(String password, boolean isMember) {
        if (null == currentDoorLock) {
            return;
        }

        sendUnlockRequest(password, isMember, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {
                // For these locks the reply is final: every code, 200 included, goes to
                // showUnlockError, and neither the timeout nor the unlocking flag is set.
                if (currentDoorLock.isProduct2005Or2006()) {
                    showUnlockError(code);
                    return;
                }

                // For other locks, 200 only means the request was accepted. The outcome arrives
                // later in onPacket, so the wait is bounded by a timeout of 30 * 1000 = 30000 ms.
                if (200 == code) {
                    // 30s未收到消息即报超时
                    handler.sendEmptyMessageDelayed(ID_MSG_REMOTE_OPEN_TIMEOUT, 30 * 1000);
                    unlocking = true;
                } else {
                    unlocking = false;
                    showUnlockError(code);
                }
            }
        });
    }

    /**
     * Member requests go through setMemberPrivilege and all others through
     * setRemoteUnlockPrivilege. Both send the host flag, family id, user id and password, and the
     * reply is passed on unchanged.
     */
    private void sendUnlockRequest(String password, boolean isMember, final ResultCallback<Boolean> callback) {
        if (null == currentDoorLock) {
            return;
        }

        int userId = AppServices.getUserManager().getUserId();
        boolean isHost = FamilyStorage.isFamilyHead();
        int familyId = FamilyStorage.getFamilyId();
        if (isMember) {
            currentDoorLock.setMemberPrivilege(isHost, familyId, userId, password, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean aBoolean) {
                    if (null != callback) {
                        callback.onResultCallback(code, aBoolean);
                    }
                }
            });
        } else {
            currentDoorLock.setRemoteUnlockPrivilege(isHost, familyId, userId, password, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean aBoolean) {
                    if (null != callback) {
                        callback.onResultCallback(code, aBoolean);
                    }
                }
            });
        }
    }

    /**
     * Makes the same choice as verifyAndUnlock, but keyed by the given device instead of
     * currentDoorLock.
     */
    private void verifyAndUnlockDevice(final DeviceBase deviceBase) {
        if (DoorLockDialogs.loadKeepFlag(deviceBase.id) && !StringUtils.isEmpty(DoorLockDialogs.loadOpenPassword(deviceBase.id))) {
            sendUnlockPassword(DoorLockDialogs.loadOpenPassword(deviceBase.id), true);
        } else {
            DoorLockDialogs.showPwdDialogForDevice((Activity) getContext(), deviceBase, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String password) {
                    sendUnlockPassword(password, false);
                }
            });
        }
    }

    @Override
    public void onPacket(CoapMessage msg) {
        // Only packets for the currently selected lock count, so after switching locks, events
        // from the earlier lock are ignored.
        if (null == currentDoorLock || msg == null || !currentDoorLock.id.equals(msg.devId)) {
            return;
        }

        SpLogger.logDebug("DoorLockSlideView", "onDeviceEventNotified：" + msg);

        if (msg.uri.equals("event/unlocking")) {
            // Success counts only while a request is awaited. The timeout is cancelled first so
            // that it cannot report a failure after the success toast.
            if (unlocking) {
                handler.removeMessages(ID_MSG_REMOTE_OPEN_TIMEOUT);
                ToastUtil.showShort(getContext(), R.string.doorlock_unlocking_succ);
                unlocking = false;

                // 记住密码
                if (DoorLockDialogs.loadKeepFlag(currentDoorLock.id)) {
                    // The pending code is stored as the open password, and verifyAndUnlock then
                    // sends it without a dialog next time.
                    DoorLockDialogs.saveOpenPassword(currentDoorLock.id, currentDoorLock.getPendingCode());
                }
            }
        }

        // 开锁失败事件
        if (msg.uri.equals("event/unlocking_error")) {
            if (unlocking) {
                handler.removeMessages(ID_MSG_REMOTE_OPEN_TIMEOUT);
                unlocking = false;
                // Falls back to -1 when the payload is missing or of another type.
                int code = -1;

                if (msg.payload != null && msg.payload instanceof UnlockingErrEvent) {
                    code = ((UnlockingErrEvent) msg.payload).code;
                }

                showUnlockError(code);
            }
        }
    }

    @Override
    public void onItemSelected(int position) {
        setDeviceName(doorLocks.get(position).name);
        currentDoorLock = (DoorLock) doorLocks.get(position);
    }

    /**
     * Static and holding a weak reference, so a queued timeout message neither keeps the view
     * alive nor acts on a view that has been collected. It is bound to the looper of the thread
     * that builds the view.
     */
    private static class UnlockTimeoutHandler extends Handler {

        private WeakReference<DoorLockSlideView> ownerView;

        public UnlockTimeoutHandler(DoorLockSlideView view) {
            ownerView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            DoorLockSlideView mView = ownerView.get();
            if (mView == null) {
                return;
            }

            // The timeout clears the waiting flag, so an unlock event that arrives after 30 s is
            // ignored by onPacket.
            if (msg.what == mView.ID_MSG_REMOTE_OPEN_TIMEOUT) {
                mView.unlocking = false;
                ToastUtil.showShort(mView.getContext(), R.string.doorlock_unlocking_timeout);
            }
        }
    }
}
