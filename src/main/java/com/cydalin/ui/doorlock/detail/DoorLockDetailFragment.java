/*
 * Drives the door lock detail screen: the presenter calls showStatus with a numeric state, and the
 * fragment swaps the lock icon, handle, state text and sliding unlock control to match. A
 * completed slide checks with the presenter, then either unlocks with the saved password or asks
 * for one, and starts a blinking background animation. The animation runs through a main-thread
 * Handler whose message codes form a small state machine. While animating is true, status updates
 * are ignored, so the screen keeps its unlocking or success display until showUnlockFailed clears
 * the flag and asks the presenter for a fresh status. initAfterCreate creates the handler, so it
 * has to run before any method that posts to it.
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
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.view.UnlockingView;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailFragment;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.dlock.PasswordInputDialog;
import com.cydalin.ui.view.BaseAlertDialogFragment;

import java.util.List;

/**
 * device detail fragment
 */
public class DoorLockDetailFragment extends BaseDevDetailFragment<DoorLockPresenter> implements DoorLockView {
    private final static String KEY_DEVICE_ID = "deviceId";

    private ImageView iconImage;
    private ImageView handleImage;
    private ImageView bgImage1;
    private ImageView bgImage2;
    private ImageView bgImage3;
    private TextView stateText;
    private TextView connectText;
    private UnlockingView unlockingView;
    private PasswordInputDialog passwordDialog;//密码输入框
    private String deviceId;
    /**
     * Created in initAfterCreate. Messages 1, 2 and 3 blink the three background images in turn, 4
     * and 5 finish the success animation, and 6 is the 45 second unlock timeout.
     */
    private Handler handler;

    /**
     * True from the start of an unlock until showUnlockFailed; while set, showStatus returns
     * without touching the views.
     */
    private boolean animating;

    /**
     * The device id travels in the arguments bundle, and initAfterCreate reads it back under
     * KEY_DEVICE_ID.
     */
    public static DoorLockDetailFragment newInstance(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DEVICE_ID, deviceId);
        DoorLockDetailFragment fragment = new DoorLockDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The dialog is built once and afterwards reshown only while it is not attached. Each call
     * sets a dismiss listener again, so closing the dialog without a result slides the control
     * back.
     */
    private void showPasswordDialog(String deviceId) {
        if (passwordDialog == null) {
            passwordDialog = DoorLockDialogs.showPwdDialog(activity, deviceId, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String data) {
                    // The dismiss listener is cleared first, so a later dismissal of the dialog
                    // does not call startUnlocking(false) and slide the control back over the
                    // unlocking display.
                    passwordDialog.setDismissListener(null);
                    // checkUnlockable shows its own toast for the permission and missing-status
                    // refusals, so here only the slider is sent back.
                    if (presenter.checkUnlockable()) {
                        startUnlocking(true);
                        presenter.unlockWithPassword(data);
                    } else {
                        startUnlocking(false);
                    }
                }
            });
        } else if (!passwordDialog.isAdded()) {
            this.passwordDialog.showDialog(getFragmentManager(), "InputPwdDialog");
        }
        passwordDialog.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
            @Override
            public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                startUnlocking(false);
            }
        });
    }

    private void showSleepState() {
        iconImage.setImageResource(R.drawable.device_control_locker_background);
        handleImage.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.dev_status_sleep);
        stateText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_explain));
        unlockingView.setVisibility(View.INVISIBLE);
        unlockingView.reset();
    }

    /**
     * Turning the animation on posts message 1, which starts the 500 ms blink chain. Turning it
     * off drops every pending message, including the timeout and the success steps, and hides all
     * three background images. This method does not clear the animating field; showUnlockFailed
     * does that itself.
     */
    private void setAnimating(boolean animating) {
        if (animating) {
            this.animating = true;
            this.handler.sendEmptyMessage(1);
        } else {
            this.handler.removeCallbacksAndMessages(null);
            this.bgImage1.setVisibility(View.GONE);
            this.bgImage2.setVisibility(View.GONE);
            this.bgImage3.setVisibility(View.GONE);
        }
    }

    /**
     * On success, message 6 is scheduled 45 000 ms later, so an unlock that never gets a result
     * ends with an error toast and a reset. On failure, only the slider slides back.
     */
    private void startUnlocking(boolean success) {
        if (success) {
            this.handler.sendEmptyMessageDelayed(6, 45 * 1000);
            setAnimating(true);
            this.unlockingView.showStatus(true, ResourceUtils.getString(R.string.doorlock_slide_loading));
            this.stateText.setVisibility(View.INVISIBLE);
        } else {
            this.unlockingView.slideBack();
        }
    }

    /**
     * success true shows the control's status with the slide-end text; this is used both for the
     * locked state and after a confirmed unlock. false resets the control.
     */
    private void showSlider(boolean success) {
        iconImage.setImageResource(R.drawable.device_control_locker_background);
        handleImage.setVisibility(View.VISIBLE);
        unlockingView.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.INVISIBLE);
        if (success) {
            unlockingView.showStatus(false, ResourceUtils.getString(R.string.doorlock_slide_end));
        } else {
            unlockingView.reset();
        }
    }

    private void showOfflineState() {
        iconImage.setImageResource(R.drawable.device_control_locker_offline);
        handleImage.setVisibility(View.INVISIBLE);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.global_dev_offline);
        stateText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_explain));

        unlockingView.setVisibility(View.INVISIBLE);
        unlockingView.reset();
    }

    /**
     * Dropping all pending messages keeps blink, success and timeout steps from running on the
     * views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void initAfterCreate() {
        deviceId = getArguments().getString(KEY_DEVICE_ID);
        // The handler uses the main looper because every message touches views.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg == null) {
                    return true;
                }
                switch (msg.what) {
                    // Cases 1, 2 and 3 each toggle one background image and schedule the next one
                    // 500 ms later, with 3 going back to 1. A full cycle therefore takes 1.5 s and
                    // repeats until setAnimating(false) removes the messages.
                    case 1:
                        if (bgImage1.getVisibility() == View.VISIBLE) {
                            bgImage1.setVisibility(View.GONE);
                        } else {
                            bgImage1.setVisibility(View.VISIBLE);
                        }
                        handler.sendEmptyMessageDelayed(2, 500);
                        break;
                    case 2:
                        if (bgImage2.getVisibility() == View.VISIBLE) {
                            bgImage2.setVisibility(View.GONE);
                        } else {
                            bgImage2.setVisibility(View.VISIBLE);
                        }
                        handler.sendEmptyMessageDelayed(3, 500);
                        break;
                    case 3:
                        if (bgImage3.getVisibility() == View.VISIBLE) {
                            bgImage3.setVisibility(View.GONE);
                        } else {
                            bgImage3.setVisibility(View.VISIBLE);
                        }
                        handler.sendEmptyMessageDelayed(1, 500);
                        break;
                    // This is the second half of the success animation: the handle rotates back to
                    // 0 over 1000 ms, and 1100 ms later message 5 ends the unlock.
                    case 4:
                        handleImage.animate().rotation(0).setDuration(1000);
                        handler.sendEmptyMessageDelayed(5, 1100);
                        break;
                    case 5:
                        showUnlockFailed();
                        break;
                    // The 45 s passed with no result, so an unknown-error toast is shown and the
                    // unlock ends through the same step as a failure.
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
    public int getLayoutId() {
        return R.layout.fragment_detail_doorlock;
    }

    @Override
    protected DoorLockPresenter createPresenter(String id) {
        return new DoorLockDetailPresenter(id);
    }

    @Override
    public void bindViews(View view) {
        iconImage = (ImageView) view.findViewById(R.id.iv_doorlock_detail_icon);
        bgImage1 = (ImageView) view.findViewById(R.id.iv_doorlock_detail_bg1);
        bgImage2 = (ImageView) view.findViewById(R.id.iv_doorlock_detail_bg2);
        bgImage3 = (ImageView) view.findViewById(R.id.iv_doorlock_detail_bg3);
        handleImage = (ImageView) view.findViewById(R.id.iv_doorlock_detail_handle);
        stateText = (TextView) view.findViewById(R.id.tv_doorlock_detail_state);
        connectText = (TextView) view.findViewById(R.id.tv_doorlock_detail_connect);
        unlockingView = (UnlockingView) view.findViewById(R.id.view_doorlock_detail_controller);
        // The presenter decides the connect text's visibility afterwards through
        // setConnectVisible.
        connectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onConnectClicked();
            }
        });
        // Called when the slide completes. If the presenter refuses, the control slides back.
        // Otherwise the usage is reported, and the lock is unlocked with the saved password when
        // the keep flag is set and a non-empty password is stored; if not, the password dialog is
        // shown.
        unlockingView.setOnUnlockingControllerListener(new UnlockingView.UnlockingControllerListener() {
            @Override
            public void onUnlock() {
                if (!presenter.checkUnlockable()) {
                    startUnlocking(false);
                    return;
                }
                UsageReporter.reportAppBehavior("shebei-caokong", "shebei-caokong-ms", "shebei-caokong-ms-sbykaisuo",
                        1, deviceId);
                if (DoorLockDialogs.loadKeepFlag(deviceId)
                        && !StringUtils.isEmpty(DoorLockDialogs.loadOpenPassword(deviceId))) {
                    // The presenter repeats the saved-password check and calls unlockWithPassword,
                    // while the view starts the animation and the 45 s timeout straight away.
                    presenter.onUnlockRequested();
                    startUnlocking(true);
                } else {
                    showPasswordDialog(deviceId);
                }
            }
        });
    }

    /**
     * Used when the device is no longer a door lock. Unlike showOfflineState, this also hides the
     * connect text and leaves the text colour as it was.
     */
    @Override
    public void onOffline() {
        iconImage.setImageResource(R.drawable.device_control_locker_offline);
        handleImage.setVisibility(View.INVISIBLE);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.global_invalid_device);
        unlockingView.setVisibility(View.INVISIBLE);
        connectText.setVisibility(View.INVISIBLE);
    }

    /**
     * The success, timeout and failure paths all end here, so the animation stops, the flag clears
     * and the presenter repaints the current status.
     */
    @Override
    public void showUnlockFailed() {
        setAnimating(false);
        animating = false;
        presenter.onRefresh();
    }

    /**
     * Cancels the timeout, shows the slide-end text, rotates the handle to 45 over 1000 ms and
     * posts message 4 at 1500 ms. Traced from t=0: the handle reaches 45 at 1000, turns back at
     * 1500, is at 0 by 2500, and message 5 at 2600 ends the animation and refreshes. The blink
     * keeps running throughout.
     */
    @Override
    public void showUnlockSuccess() {
        handler.removeMessages(6);
        showSlider(true);
        handleImage.animate().rotation(45).setDuration(1000);
        handler.sendEmptyMessageDelayed(4, 1500);
    }

    /**
     * The codes match the presenter's refreshView: 0 sleep, 1 offline, 2 locked, 3 unlocked, 4
     * always open, 5 frozen, 6 timed, 7 normal, 8 no status. Any other value changes nothing.
     */
    @Override
    public void showStatus(int status) {
        SpLogger.logDebug("DoorLockDetailFragment", "update status:" + status + ",animation:" + animating);
        // A status push in the middle of an unlock would otherwise reset the unlocking view. The
        // latest status is applied when showUnlockFailed calls onRefresh.
        if (animating) {
            return;
        }
        switch (status) {
            case 1: // 离线
                showOfflineState();
                break;
            case 2: // 已上锁
                showSlider(true);
                break;
            case 3: // 已解锁
                showSlider(false);
                break;
            case 4: // 常开
                showStatusText(status, R.string.dev_status_always_open);
                break;
            case 5: // 冻结
                showStatusText(status, R.string.dev_status_freeze);
                break;
            case 6: // 定时
                showStatusText(status, R.string.dev_status_power_saving);
                break;
            case 7: // 正常模式
                showStatusText(status, R.string.dev_status_switching);
                break;
            case 8: // 无状态
                showStatusText(status, 0);
                break;
            case 0: // 休眠
                showSleepState();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeviceListChanged(List<DeviceBase> devices, List<DeviceBase> passthroughDevices, IDeviceSourceOperation.ListChangeType type) {
    }

    @Override
    public void setControlState(boolean enable, boolean overCapacity) {//不做对应的处理
    }

    /**
     * Only visible is used here; isOnline has no effect on this screen.
     */
    @Override
    public void setConnectVisible(boolean visible, boolean isOnline) {
        connectText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A res of 0 gives empty text, as used for status 8. Status 4 gets the alert colour and the
     * deviant icon, and hides the handle and the unlock control so no slide is possible. Status 5
     * uses the explain colour and the others use the primary colour. The control is reset in every
     * case.
     */
    private void showStatusText(int status, int res) {
        stateText.setVisibility(View.VISIBLE);
        if (res != 0) {
            stateText.setText(res);
        } else {
            stateText.setText("");
        }
        stateText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_primary));
        if (status == 4) {
            stateText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_alert));
            iconImage.setImageResource(R.drawable.device_control_locker_deviant);
            handleImage.setVisibility(View.INVISIBLE);
            unlockingView.setVisibility(View.INVISIBLE);
        } else {
            stateText.setTextColor(ResourceUtils.getColor(status == 5 ?
                    R.color.public_color_text_explain : R.color.public_color_text_primary));
            iconImage.setImageResource(R.drawable.device_control_locker_background);
            handleImage.setVisibility(View.VISIBLE);
            unlockingView.setVisibility(View.VISIBLE);
        }
        unlockingView.reset();
    }
}
