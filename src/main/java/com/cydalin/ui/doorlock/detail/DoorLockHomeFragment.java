/*
 * Drives the door-lock home screen: the presenter pushes lock states through the DoorLockView
 * callbacks, and the fragment maps each state code to the icon, the handle, the status text and
 * whether the slide-to-unlock control shows. A finished slide on the unlocking view either asks
 * for a password in a dialog or unlocks with the stored one. It then starts a blinking animation
 * and a 45-second timeout, both run by one main-thread Handler. That Handler chains delayed
 * messages: codes 1 to 3 blink the backgrounds in a loop, 4 and 5 reset the handle and end the
 * attempt, and 6 reports a timeout. While isUnlocking is set, incoming status updates are ignored
 * so they do not overwrite the animation.
 */
package com.cydalin.ui.doorlock.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailFragment;
import com.cydalin.ui.device.view.UnlockingView;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.dlock.PasswordInputDialog;
import com.cydalin.ui.view.BaseAlertDialogFragment;

import java.util.List;

public class DoorLockHomeFragment
        extends BaseDevDetailFragment<DoorLockPresenter> implements DoorLockView, View.OnClickListener {

    private ImageView iconImage;
    private ImageView background1Image;
    private ImageView background2Image;
    private ImageView background3Image;
    private ImageView handleImage;
    private ImageView nextImage;
    private ImageView lastImage;

    private TextView titleText;
    private TextView stateText;
    private TextView connectButton;

    private UnlockingView unlockingView;

    /**
     * Main-thread handler created in initAfterCreate; every animation step and the unlock timeout
     * are delayed messages on it, so removing its messages stops them all at once.
     */
    private Handler handler;
    /**
     * Set when blinking starts and cleared only in showUnlockFailed; while true, showStatus
     * returns early and the previous and next arrows do nothing.
     */
    private boolean isUnlocking;
    /**
     * The live password dialog, or null; it is nulled on result or on dismissal, so the next
     * unlock builds a fresh dialog.
     */
    private PasswordInputDialog passwordDialog;
    /**
     * Optional outside listener that receives every device-list change forwarded by
     * onDeviceListChanged.
     */
    private IDeviceSourceOperation.ListChangeListener listChangeListener;
    private String deviceId;

    /**
     * Stores the id in the arguments bundle, where initAfterCreate reads it back under the same
     * key.
     */
    public static DoorLockHomeFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        DoorLockHomeFragment fragment = new DoorLockHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the dialog on first use, or re-shows an existing one that is not attached; in both
     * cases it then installs the dismiss listener below.
     */
    private void showPasswordDialog(final String deviceId) {
        if (passwordDialog == null) {
            this.passwordDialog = DoorLockDialogs.showPwdDialog(activity, deviceId, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int errCode, String password) {
                    // Detaching the dismiss listener first keeps the dialog's closing from running
                    // the dismiss path, which would slide the control back over a started unlock.
                    passwordDialog.setDismissListener(null);
                    // The lock is checked again when the result arrives; if it cannot be unlocked
                    // now, the slider only slides back and no password is sent.
                    if (presenter.checkUnlockable()) {
                        setUnlockingState(true);
                        presenter.unlockWithPassword(password);
                    } else {
                        setUnlockingState(false);
                    }
                    passwordDialog = null;
                }
            });
        } else if (!passwordDialog.isAdded()) {
            passwordDialog.showDialog(getFragmentManager(), "InputPwdDialog");
        }
        // A dismissal without a result slides the control back and drops the reference.
        this.passwordDialog.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
                    @Override
                    public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                        setUnlockingState(false);
                        passwordDialog = null;
                    }
                });
    }

    @Override
    protected DoorLockPresenter createPresenter(String deviceId) {
        return new DoorLockDetailPresenter(deviceId, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_doorlock;
    }

    @Override
    public void initAfterCreate() {
        // Relies on the fragment having been built through newInstance; without arguments,
        // getArguments returns null here.
        deviceId = getArguments().getString("deviceId");
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg == null) {
                    return true;
                }
                switch (msg.what) {
                    // Messages 1, 2 and 3 each toggle one background and schedule the next 500 ms
                    // later, with 3 looping back to 1. The three images therefore blink in turn
                    // until setBlinking(false) removes all messages.
                    case 1:
                        if (background1Image.getVisibility() == View.VISIBLE) {
                            background1Image.setVisibility(View.INVISIBLE);
                        } else {
                            background1Image.setVisibility(View.VISIBLE);
                        }
                        handler.sendEmptyMessageDelayed(2, 500);
                        break;
                    case 2:
                        if (background2Image.getVisibility() == View.VISIBLE) {
                            background2Image.setVisibility(View.INVISIBLE);
                        } else {
                            background2Image.setVisibility(View.VISIBLE);
                        }
                        handler.sendEmptyMessageDelayed(3, 500);
                        break;
                    case 3:
                        if (background3Image.getVisibility() == View.VISIBLE) {
                            background3Image.setVisibility(View.INVISIBLE);
                        } else {
                            background3Image.setVisibility(View.VISIBLE);
                        }
                        handler.sendEmptyMessageDelayed(1, 500);
                        break;
                    // Turns the handle back from 45 to 0 degrees over 1000 ms, then ends the
                    // attempt 1100 ms later, just after the animation completes.
                    case 4:
                        handleImage.animate().rotation(0f).setDuration(1000);
                        handler.sendEmptyMessageDelayed(5, 1100);
                        break;
                    case 5:
                        showUnlockFailed();
                        break;
                    // Unlock timeout posted by setUnlockingState: shows an unknown-error toast and
                    // then ends the attempt through message 5.
                    case 6:
                        activity.showToast(R.string.doorlock_unlocking_err_unknow);
                        handler.sendEmptyMessage(5);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void bindViews(View view) {
        iconImage = view.findViewById(R.id.iv_doorlock_home_icon);
        background1Image = view.findViewById(R.id.iv_doorlock_home_bg1);
        background2Image = view.findViewById(R.id.iv_doorlock_home_bg2);
        background3Image = view.findViewById(R.id.iv_doorlock_home_bg3);
        handleImage = view.findViewById(R.id.iv_doorlock_home_handle);
        nextImage = view.findViewById(R.id.iv_doorlock_home_next);
        lastImage = view.findViewById(R.id.iv_doorlock_home_last);
        // The settings icon gets its own listener below, so only a local variable is kept.
        ImageView settingsImage = view.findViewById(R.id.iv_doorlock_home_setting);

        titleText = view.findViewById(R.id.tv_doorlock_home_title);
        stateText = view.findViewById(R.id.tv_doorlock_home_state);
        connectButton = view.findViewById(R.id.tv_doorlock_home_connect);
        unlockingView = view.findViewById(R.id.view_doorlock_home_controller);

        nextImage.setOnClickListener(this);
        lastImage.setOnClickListener(this);
        lastImage.setOnClickListener(this);
        lastImage.setOnClickListener(this);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onConnectClicked();
            }
        });

        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsageReporter.reportAppBehavior("shebei-caokong", "shebei-caokong-ms",
                        "shebei-caokong-ms-shezhi", 1, deviceId);
                presenter.openDeviceSettings();
            }
        });
        // Runs when the user completes the slide gesture; if the lock cannot be unlocked, the
        // slider just slides back.
        unlockingView.setOnUnlockingControllerListener(new UnlockingView.UnlockingControllerListener() {
            @Override
            public void onUnlock() {
                if (!presenter.checkUnlockable()) {
                    setUnlockingState(false);
                    return;
                }
                UsageReporter.reportAppBehavior("shebei-caokong", "shebei-caokong-ms",
                        "shebei-caokong-ms-sykaisuo", 1, deviceId);
                // The password dialog is skipped only when the keep flag is set for this device
                // and a non-empty password is stored; otherwise the user must type one.
                if (!DoorLockDialogs.loadKeepFlag(deviceId)
                        || StringUtils.isEmpty(DoorLockDialogs.loadOpenPassword(deviceId))) {
                    showPasswordDialog(deviceId);
                } else {
                    presenter.onUnlockRequested();
                    setUnlockingState(true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears pending blink, handle and timeout messages so that none fires against the views
        // after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void refreshTitle() {
        titleText.setText(presenter.getDeviceName());
    }

    /**
     * true starts an attempt: a 45 000 ms timeout (message 6), the blinking loop and a loading
     * label. false only slides the control back and leaves the timers alone.
     */
    private void setUnlockingState(boolean isSlide) {
        if (isSlide) {
            final int msgWhat = 6;
            handler.sendEmptyMessageDelayed(msgWhat, 1000 * 45);
            setBlinking(true);
            unlockingView.showStatus(true, ResourceUtils.getString(R.string.doorlock_slide_loading));
            stateText.setVisibility(View.INVISIBLE);
        } else {
            unlockingView.slideBack();
        }
    }

    @Override
    public void showUnlockSuccess() {
        // Cancels the timeout so the error toast cannot follow a success.
        handler.removeMessages(6);
        showUnlockedState(true);
        // The handle turns to 45 degrees over 1000 ms. Message 4 at 1500 ms turns it back and
        // message 5 at 2600 ms ends the attempt, with blinking running until then.
        handleImage.animate().rotation(45f).setDuration(1000);
        handler.sendEmptyMessageDelayed(4, 1500);
    }

    @Override
    public void showUnlockFailed() {
        setBlinking(false);
        isUnlocking = false;
        presenter.onRefresh();
    }

    /**
     * Starting sets isUnlocking and kicks off the loop of messages 1 to 3. Stopping removes every
     * queued message on the handler, not only the blink ones, and hides all three backgrounds.
     */
    private void setBlinking(boolean isBlinking) {
        if (isBlinking) {
            isUnlocking = true;
            handler.sendEmptyMessage(1);
        } else {
            handler.removeCallbacksAndMessages(null);
            background1Image.setVisibility(View.INVISIBLE);
            background2Image.setVisibility(View.INVISIBLE);
            background3Image.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The arrows are ignored during an unlock, so the selected lock cannot change mid-attempt:
        // last calls onSettingsUpdated and next calls onLockStatusRequested.
        switch (v.getId()) {
            case R.id.iv_doorlock_home_last:
                if (isUnlocking) {
                    break;
                }
                presenter.onSettingsUpdated();
                break;
            case R.id.iv_doorlock_home_next:
                if (isUnlocking) {
                    break;
                }
                presenter.onLockStatusRequested();
                break;
            case R.id.tv_doorlock_home_connect:
                presenter.onConnectClicked();
                break;
            case R.id.iv_doorlock_home_setting:
                presenter.openDeviceSettings();
                break;
        }
    }

    /**
     * isSlidEnd true shows the slider in its finished position with the slide-end label; false
     * resets it for a new slide.
     */
    private void showUnlockedState(boolean isSlidEnd) {
        iconImage.setImageResource(R.drawable.device_control_locker_background);
        handleImage.setVisibility(View.VISIBLE);
        unlockingView.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.INVISIBLE);
        if (isSlidEnd) {
            unlockingView.showStatus(false, ResourceUtils.getString(R.string.doorlock_slide_end));
        } else {
            unlockingView.reset();
        }
    }

    /**
     * stateStr is a string resource id. State 4 uses the alert colour and the deviant icon and
     * hides the handle. State 5 uses the explain colour and every other code the primary colour.
     * The slider is always hidden and reset.
     */
    private void showStatusText(int state, int stateStr) {
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(stateStr);
        if (state == 4) {
            stateText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_alert));
            iconImage.setImageResource(R.drawable.device_control_locker_deviant);
            handleImage.setVisibility(View.INVISIBLE);
        } else {
            stateText.setTextColor(ResourceUtils.getColor(
                    state == 5 ? R.color.public_color_text_explain : R.color.public_color_text_primary));
            iconImage.setImageResource(R.drawable.device_control_locker_background);
            handleImage.setVisibility(View.VISIBLE);
        }
        unlockingView.setVisibility(View.INVISIBLE);
        unlockingView.reset();
    }

    @Override
    public void showStatus(int state) {
        if (isUnlocking) {
            return;
        }
        refreshTitle();
        switch (state) {
            case 0:
                showSleepState();
                break;
            case 1:
                showOfflineState();
                break;
            case 2:
                showUnlockedState(true);
                break;
            case 3:
                showUnlockedState(false);
                break;
            case 4:
                showStatusText(state, R.string.dev_status_always_open);
                break;
            case 5:
                showStatusText(state, R.string.dev_status_freeze);
                break;
            case 6:
                showStatusText(state, R.string.dev_status_power_saving);
                break;
            case 7:
                showStatusText(state, R.string.dev_status_switching);
                break;
            case 8:
                showStatusText(state, R.string.doorlock_no_status);
                break;
        }
    }

    private void showSleepState() {
        iconImage.setImageResource(R.drawable.device_control_locker_background);
        handleImage.setVisibility(View.VISIBLE);
        // The status text is removed from layout (GONE) while the connect button shows, and is
        // visible otherwise.
        stateText.setVisibility(connectButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        stateText.setText(R.string.dev_status_sleep);
        stateText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_explain));
        unlockingView.setVisibility(View.INVISIBLE);
        unlockingView.reset();
    }

    private void showOfflineState() {
        iconImage.setImageResource(R.drawable.device_control_locker_offline);
        handleImage.setVisibility(View.INVISIBLE);
        stateText.setVisibility(connectButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        stateText.setText(R.string.global_dev_offline);
        stateText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_explain));
        unlockingView.setVisibility(View.INVISIBLE);
        unlockingView.reset();
    }

    @Override
    public void setConnectVisible(boolean isOnline, boolean canConnect) {
        // Shown only for an online lock that cannot connect: isOnline true with canConnect false
        // gives VISIBLE, and any other pair gives INVISIBLE.
        connectButton.setVisibility((isOnline && !canConnect) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setControlState(boolean haveLast, boolean haveNext) {
        lastImage.setVisibility(haveLast ? View.VISIBLE : View.INVISIBLE);
        nextImage.setVisibility(haveNext ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onOffline() {
        refreshTitle();
        iconImage.setImageResource(R.drawable.device_control_locker_offline);
        handleImage.setVisibility(View.INVISIBLE);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.global_invalid_device);
        unlockingView.setVisibility(View.INVISIBLE);
        connectButton.setVisibility(View.INVISIBLE);
        lastImage.setVisibility(View.INVISIBLE);
        nextImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDeviceListChanged(List<DeviceBase> newestList, List<DeviceBase> alarmingList,
            IDeviceSourceOperation.ListChangeType type) {
        // Forwarded only when a listener was set through setListChangeListener.
        if(listChangeListener != null){
            listChangeListener.onListChanged(newestList, alarmingList,type);
        }
    }

    public void setListChangeListener(IDeviceSourceOperation.ListChangeListener listChangeListener) {
        this.listChangeListener = listChangeListener;
    }
}
