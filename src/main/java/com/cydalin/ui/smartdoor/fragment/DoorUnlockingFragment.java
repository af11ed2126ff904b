/*
 * Runs a remote door unlock inside a dialog and reports the outcome through a result callback.
 * newInstance packs the device id and password; loadArguments resolves the id to a SmartDoorDevice
 * through DeviceCenter and dismisses with a toast when it cannot. initViews binds the views and
 * starts the unlock right away, running a frame animation and a dot ticker until remoteUnlock
 * answers. onUnlockResult stops the animation and queues message 2 on a main-looper handler, after
 * 10 ms on success or 2000 ms on failure. That message calls resultCallback and dismisses the
 * dialog; onDestroy clears pending messages and sets the destroyed flag so a late reply is
 * ignored.
 */
package com.cydalin.ui.smartdoor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.user.UserManager;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.doorlock.view.DoorlockUnlockingView;
import com.cydalin.ui.doorlock.DoorLockHelper;
import com.cydalin.ui.view.BaseAlertDialogFragment;

public class DoorUnlockingFragment extends BaseAlertDialogFragment {
    private SmartDoorDevice device;
    private String password;

    private TextView hintText;
    private TextView statusText;

    private DoorlockUnlockingView unlockingView;

    /**
     * Receives the final code and message text just before the dialog dismisses itself; while it
     * is null the result is dropped and the dialog still closes.
     */
    private ResultCallback<String> resultCallback;

    /**
     * Frame drawables given to unlockingView in initViews.
     */
    private int[] animationFrames = {R.drawable.gate_animation_01,
            R.drawable.gate_animation_02, R.drawable.gate_animation_03};

    private void startUnlock(String password) {
        startAnimation();
        final int unlockUserId = UserManager.getInstance().getUserId();
        final boolean isFamilyOwner = FamilyStorage.isFamilyHead();
        final int familyId = FamilyStorage.getFamilyId();
        // The request carries the family-owner flag, family id and current user id read just
        // above, together with the password from the arguments.
        device.remoteUnlock(isFamilyOwner, familyId, unlockUserId, password, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int eCode, Boolean aBoolean) {
                // The reply can arrive after onDestroy, and the flag stops it from touching
                // released views; it is volatile so the write in onDestroy is seen by whatever
                // thread runs this callback.
                if (destroyed) {
                    return;
                }
                // Only code 200 counts as success; any other code goes forward as a failure and
                // picks the error message.
                onUnlockResult(200 == eCode, eCode);
            }
        });
    }

    /**
     * Cycles through 0 to 3 dots using dotCount % 4 (for example, dotCount 5 gives 1, so "."),
     * then reposts itself every 500 ms; it stops only when resetFragmentFlags removes it.
     */
    private Runnable dotAnimator = new Runnable() {
        @Override
        public void run() {
            if ((dotCount % 4) == 0) {
                statusText.setText("");
            } else if ((dotCount % 4) == 1) {
                statusText.setText(".");
            } else if ((dotCount % 4) == 2) {
                statusText.setText("..");
            } else if ((dotCount % 4) == 3) {
                statusText.setText("...");
            }
            dotCount++;
            statusText.postDelayed(this, 500);
        }
    };

    /**
     * Never reset, so a new run continues from where the last one stopped; the modulo keeps the
     * displayed pattern in range.
     */
    private int dotCount;

    private volatile boolean destroyed;

    /**
     * Shared by the result path and onDestroy; removing the callbacks is what ends the
     * self-reposting dot loop.
     */
    private void resetFragmentFlags() {
        unlockingView.stopAnimation();
        unlockingView.setVisibility(View.INVISIBLE);
        statusText.removeCallbacks(dotAnimator);
    }

    private void startAnimation() {
        unlockingView.setVisibility(View.VISIBLE);
        unlockingView.startAnimation();

        statusText.post(dotAnimator);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        resetFragmentFlags();
        // Drops any pending message 2 so the result callback and dismiss do not fire after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void loadArguments() {
        super.loadArguments();
        Bundle data = getArguments();
        String deviceId = data.getString("deviceId");
        password = data.getString("password");

        if (deviceId == null) {
            ToastUtil.showShort(getActivity(), ResourceUtils.getString(R.string.global_invalid_device));
            dismiss();
            return;
        }

        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
        // instanceof is also false for null, so an unknown id and a device of the wrong type both
        // end here.
        if (!(deviceBase instanceof SmartDoorDevice)) {
            ToastUtil.showShort(getActivity(), ResourceUtils.getString(R.string.global_invalid_device));
            dismiss();
            return;
        }

        device = (SmartDoorDevice) deviceBase;
    }

    private void onUnlockResult(boolean success, int eCode) {
        resetFragmentFlags();
        // Clears whatever dot pattern the ticker last wrote.
        statusText.setText("");
        String msg = ResourceUtils.getString(R.string.doorlock_unlocking_already);
        if (success) {
            // On success, the doorlock_unlocking_already text is delivered after 10 ms, and
            // hintText is left unchanged.
            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = eCode;
            message.obj = msg;
            handler.sendMessageDelayed(message, 10);
        } else {
            // On failure, the text comes from DoorLockHelper by code and falls back to
            // sm_unlocking_err_unknow when empty; it is shown in hintText for 2 seconds before the
            // dialog closes.
            msg = DoorLockHelper.getUnlockErrorMessage(eCode);
            if (TextUtils.isEmpty(msg)) {
                msg = ResourceUtils.getString(R.string.sm_unlocking_err_unknow);
            }
            hintText.setText(msg);

            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = eCode;
            message.obj = msg;
            handler.sendMessageDelayed(message, 2000);
        }
    }

    public static DoorUnlockingFragment newInstance(String id, String password) {
        DoorUnlockingFragment fragment = new DoorUnlockingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", id);
        bundle.putString("password", password);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Bound to the main looper, so the result callback and dismiss run on the UI thread whichever
     * thread delivered the unlock reply; messages other than 2 are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            if (msg.what == 2) {
                if (resultCallback != null) {
                    resultCallback.onResultCallback(msg.arg1, (String) msg.obj);
                }
                // Allowing state loss keeps the delayed dismiss from throwing if the host saved
                // its state in the meantime.
                dismissAllowingStateLoss();
            }
        }
    };


    @Override
    protected void initViews(View view) {
        hintText = view.findViewById(R.id.tv_smartdoor_unlocking_hint);
        statusText = view.findViewById(R.id.tv_smartdoor_unlocking);
        unlockingView = (DoorlockUnlockingView) view.findViewById(R.id.iv_smartdoor_unlocking);
        unlockingView.setListImg(animationFrames);
        ImageView body = (ImageView) view.findViewById(R.id.iv_smartdoor_unlocking_body);

        // The unlock request goes out as soon as the views are bound; there is no confirmation
        // step in this dialog.
        startUnlock(password);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_smartdoor_unlocking;
    }

    @Override
    protected double getHeightRatio() {
        return -1;
    }

    @Override
    protected double getWidthRatio() {
        return -1;
    }

    @Override
    protected int getGravity() {
        return Gravity.NO_GRAVITY;
    }

    /**
     * Must be set before the reply arrives for the result to reach the caller.
     */
    public void setResultCallback(ResultCallback<String> resultCallback) {
        this.resultCallback = resultCallback;
    }
}
