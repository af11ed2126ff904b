/*
 * Shows whether a door lock is locked and lets the user flip it with one button. onCreate calls
 * loadDevice, which reads the device id from the launching intent, looks the lock up in
 * DeviceCenter and runs queryStatus. queryStatus prefers the cached real-time status and asks the
 * device only when that cache gives no lock payload. A tap on the button disables it, animates it
 * and sends lock or unlock, chosen from the shared locked flag. Every response and error path ends
 * in updateLockView, which stops the animation, redraws the state and re-enables the button.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.command.CommandCallback;
import com.cydalin.core.command.bean.Command;
import com.cydalin.core.command.bean.CommandMethod;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.ehouse.R;

public class LockSettingActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitlebar titlebar;
    private ImageView lockButton;
    private TextView statusText;
    private Animation clickAnimation;

    /**
     * Last known lock state, true only when the device reported lock_state 1; sendLockCommand
     * reads it to pick the opposite command.
     */
    boolean locked;
    private String deviceId;
    /**
     * Stays null when the intent has no id or the lookup fails; toggleLock then only shows a
     * failure toast.
     */
    DoorLockDevice lockDevice;

    /**
     * Pressed look shown while a query or command is pending; updateLockView clears the animation
     * and replaces the background.
     */
    private void playPressAnimation(View view){
        view.setBackgroundResource(R.drawable.qd_01);
        view.startAnimation(clickAnimation);
    }

    /**
     * Redraws from locked, so after an error the button falls back to the last known state.
     */
    final void updateLockView(){
        lockButton.clearAnimation();
        if (locked){
            statusText.setText(R.string.lockstate_lock);
            lockButton.setBackgroundResource(R.drawable.scenex_25);
        } else{
            statusText.setText(R.string.lockstate_unlock);
            lockButton.setBackgroundResource(R.drawable.scenex_26);
        }
        lockButton.setClickable(true);
    }

    private void loadDevice() {
        deviceId = getIntent().getStringExtra("device_id");
        if (!TextUtils.isEmpty(deviceId)) {
            try {
                // The cast throws if the id belongs to another device type; the catch below turns
                // that into a toast and lockDevice stays null.
                lockDevice = (DoorLockDevice) DeviceCenter.getInstance().getDevice(deviceId);
                queryStatus();
            } catch (Exception e) {
                Toast.makeText(this, R.string.action_failed, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private void queryStatus() {
        if (lockDevice != null) {
            playPressAnimation(lockButton);
            String status = DeviceCenter.getInstance().getRealTimeStatus(lockDevice.id);
            Logger.info("LockSettingActivity", "queryLockSatus2:" + status);

            ResPayload payload = lockDevice.transformRealTimeStatus(status);
            // A null status or a payload of another type both count as no usable cache, so the
            // device is queried directly.
            if (payload == null || !(payload instanceof DLockStatusResPayload)) { //未取得可用的状态，向设备查询
                lockDevice.queryRealTimeStatus(new CommandCallback<ResPayload>() {
                    @Override
                    public void onCommandResponse(Command request, ResPayload response) {
                        // Responses for any method other than Query are ignored.
                        if (request.method != CommandMethod.Query) return;
                        DLockStatusResPayload dLockStatusResPayload = (DLockStatusResPayload) response;

                        try {
                            if (dLockStatusResPayload != null) {
                                // Any lock_state other than 1 is treated as unlocked.
                                locked = dLockStatusResPayload.lock_state == 1;
                                updateLockView();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onErrorResponse(Command request, Throwable error) {
                        // locked is unchanged, so this only stops the animation and restores the
                        // previous view.
                        updateLockView();
                    }
                });
            } else {
                locked = ((DLockStatusResPayload) payload).lock_state == 1;
                updateLockView();
            }
        }
    }

    private void toggleLock() {
        if (lockDevice == null) {
            Toast.makeText(this, R.string.action_failed, Toast.LENGTH_SHORT).show();
        } else {
            // Stays unclickable until a callback reaches updateLockView, so a second command
            // cannot be sent while one is pending.
            lockButton.setClickable(false);
            playPressAnimation(lockButton);
            sendLockCommand();
        }
    }

    private void sendLockCommand() {
        // Sends the opposite of the current state: with locked false it calls lock() and, on
        // success, sets locked to true.
        if (!locked) {
            lockDevice.lock(new CommandCallback<ResPayload>() {
                @Override
                public void onCommandResponse(Command request, ResPayload response) {
                    // Success is taken as the new state; the device is not queried again.
                    locked = true;
                    updateLockView();
                }

                @Override
                public void onErrorResponse(Command request, Throwable error) {
                    updateLockView();
                }
            });
        } else {
            lockDevice.unlock(new CommandCallback<ResPayload>() {
                @Override
                public void onCommandResponse(Command request, ResPayload response) {
                    locked = false;
                    updateLockView();
                }

                @Override
                public void onErrorResponse(Command request, Throwable error) {
                    updateLockView();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_settings;
    }

    @Override
    public void initData() {
        // The animation and views must exist before loadDevice runs, because queryStatus animates
        // lockButton.
        clickAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        lockButton = (ImageView) findViewById(R.id.lockButton);
        lockButton.setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.lockStateText);

        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.showBackOnly(getResources().getString(R.string.doorlocker));
        titlebar.setLeft(R.drawable.img_return);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.SimpleLeftRightTxtCallback() {
            @Override
            public void onLeftClick() {
                super.onLeftClick();
                finish();
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lockButton:
                toggleLock();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the layout and views are already available.
        loadDevice();
    }
}
