/*
 * Shows and changes a door lock's security settings: always-open, remote unlock, the threat
 * password and a four-step voice level. The lock is looked up by the "deviceId" intent extra. Its
 * status payload is cached in status and drawn by updateStatusViews, then replaced by the cached
 * monitor status, a live query or pushed real-time updates. A click or slider release first passes
 * availability, connection and freeze checks and records the wanted action in pendingAction. The
 * action runs at once if the device holds a password, otherwise after DoorlockUserValidateActivity
 * returns a matching one. Device callbacks swap spinners back to icons and show a message chosen
 * by result code.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.state.DeviceStateInfo;
import com.cydalin.business.center.device.state.DeviceStateListener;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

/**
 * Registered as a DeviceCenter state listener while the page is alive, so pushed status for every
 * device reaches onRealTimeStateUpdated, which filters by id.
 */
public class DoorlockSafeSettingsActivity extends BaseSpotmauActivity implements View.OnClickListener, DeviceStateListener {
    private static final String TAG = "DoorlockSafeSettingsActivity";

    private CustomTitlebar titleBar;
    private ImageView remoteUnlockIcon;
    private ImageView alwaysOpenIcon;
    ImageView alwaysOpenLoading;
    ImageView remoteUnlockLoading;
    private ImageView threatPwdIcon;
    ImageView threatPwdLoading;
    private TextView levelText;
    private SeekBar levelSeekBar;
    private Animation loadingAnim;
    private DoorLockDevice device;
    private LinearLayout threatPwdRow;
    private ImageView threatPwdExtra;
    /**
     * Last parsed lock status; null until a parse succeeds, and every toggle refuses to act while
     * it is null.
     */
    DLockStatusResPayload status;
    /**
     * Latest progress reported by the slider, read only when the touch ends.
     */
    int seekProgress;
    /**
     * Voice step from 0 to 3, set by showLevel or applyProgress and sent to the lock by
     * setVoiceLevel.
     */
    private int level = 0;
    // 待执行操作：1 常开，2 远程开锁，3 胁迫密码，4 语音，5 胁迫密码页面
    private int pendingAction;

    /**
     * Swaps the threat password icon for the spinning loading view while a disable request is in
     * flight; updateThreatPwdState swaps them back.
     */
    private void hideThreatPwdLoading() {
        threatPwdIcon.setVisibility(View.GONE);
        threatPwdLoading.setVisibility(View.VISIBLE);
        startLoadingAnim(threatPwdLoading);
    }

    /**
     * Maps a step to a slider position in thirds: 0 to 0, 1 to 33, 2 to 66, 3 to 100. Any other
     * value is still stored in level but leaves the slider and text unchanged.
     */
    private void showLevel(int le) {
        level = le;
        if (0 == level) {
            levelSeekBar.setProgress(0);
            levelText.setText(ResourceUtils.getString(2131100018));
        } else if (1 == level) {
            levelSeekBar.setProgress(33);
            levelText.setText(ResourceUtils.getString(2131100019));
        } else if (2 == level) {
            levelSeekBar.setProgress(66);
            levelText.setText(ResourceUtils.getString(2131100020));
        } else if (3 == level) {
            levelSeekBar.setProgress(100);
            levelText.setText(ResourceUtils.getString(2131100021));
        }
    }

    /**
     * Shared by all three rows; each device callback clears the animation on its own loading view
     * when the answer comes.
     */
    private void startLoadingAnim(View view) {
        view.setBackgroundResource(2130838538);
        view.startAnimation(loadingAnim);
    }

    private void setVoiceLevel(int le) {
        device.setVoice(le, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean isSucc) {
                // Runs before the code is inspected, so the slider is redrawn from the cached
                // monitor status whatever the outcome.
                refreshStatusFromDevice();
                if (200 == code) {
                    // 设置成功
                } else if (518 == code) {
                    // Clears the stored password and opens validation; pendingAction keeps the
                    // last recorded action, which onActivityResult runs again after a matching
                    // password.
                    updateLoadingMessage(ResourceUtils.getString(2131100039));
                    startUserValidate();
                } else if (515 == code) {
                    updateLoadingMessage(ResourceUtils.getString(2131099937));
                } else if (501 == code) {
                    updateLoadingMessage(ResourceUtils.getString(2131099936));
                } else {
                    updateLoadingMessage(ResourceUtils.getString(2131100011));
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return 2130903077;
    }

    @Override
    public void initView() {

        titleBar = (CustomTitlebar) findViewById(2131362088);
        titleBar.setTitleText(ResourceUtils.getString(2131100014));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.IButtonOnClickCallback() {
            @Override
            public void onButtonOnClickCallback(CustomTitlebar.TitleBarButtonType type) {
                finish();
            }
        });

        remoteUnlockIcon = (ImageView) findViewById(2131362092);
        remoteUnlockIcon.setOnClickListener(this);
        alwaysOpenIcon = (ImageView) findViewById(2131362090);
        alwaysOpenIcon.setOnClickListener(this);
        threatPwdIcon = (ImageView) findViewById(2131362094);
        threatPwdIcon.setOnClickListener(this);
        alwaysOpenLoading = (ImageView) findViewById(2131362089);
        remoteUnlockLoading = (ImageView) findViewById(2131362091);
        threatPwdLoading = (ImageView) findViewById(2131362093);
        levelText = (TextView) findViewById(2131362098);
        levelSeekBar = (SeekBar) findViewById(2131362101);
        threatPwdRow = (LinearLayout) findViewById(2131362095);
        threatPwdRow.setOnClickListener(this);
        threatPwdExtra = (ImageView) findViewById(2131362096);

        // Only the touch release applies a change; onProgressChanged just records the value, so
        // dragging alone sends nothing to the lock.
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                Logger.debug(TAG, "progress:" + progress + "fromUser:" + fromUser);
                seekProgress = progress;
            }
        });

        // One Animation instance is shared by every loading view.
        loadingAnim = AnimationUtils.loadAnimation(this, 2130968592);

        // Comes last because refreshStatus draws straight into the views looked up above.
        initData();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * loadDevice may call finish() yet returns normally, so device is checked before any status
     * work.
     */
    private void initData() {
        registerListener();
        loadDevice();
        if (device != null) {
            refreshStatus();
        }
    }

    private void loadDevice() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
        } else {
            // A missing intent, an unknown id or a device that is not a DoorLockDevice all end the
            // page; the last two show a message first.
            String deviceId = intent.getStringExtra("deviceId");
            Device dev = DeviceCenter.getInstance().getDeviceById(deviceId);
            if (null == dev || !(dev instanceof DoorLockDevice)) {
                updateLoadingMessage(ResourceUtils.getString(2131100242));
                finish();
            } else {
                device = (DoorLockDevice) dev;
                // 注册监听
                registerListener();
            }
        }
    }

    private void registerListener() {
        DeviceCenter.getInstance().addStateListener(this);
    }

    private void unregisterListener() {
        DeviceCenter.getInstance().removeStateListener(this);
    }

    /**
     * Two-stage load: the cached monitor status is drawn at once, then a live query replaces it
     * only when it returns 200 with a payload; any other result keeps the cached view.
     */
    private void refreshStatus() {
        // 实时状态
        String statusJson = DeviceCenter.getInstance().getMonitorDeviceStatus(device.id);
        status = (DLockStatusResPayload) device.transformRealTimeStatus(statusJson);
        updateStatusViews();

        // 最新状态
        device.queryRealTimeStatusPayload(new ResultCallback<ResPayload>() {
            @Override
            public void onResultCallback(int code, ResPayload payload) {
                if (200 == code && null != payload) {
                    status = (DLockStatusResPayload) payload;
                    updateStatusViews();
                }
            }
        });
    }

    /**
     * Does nothing while status is null. Each flag counts as on only when it equals 1, so a value
     * of 2 draws as off.
     */
    void updateStatusViews() {
        if (null != status) {
            // 胁迫密码
            updateThreatPwdState(1 == status.threat_pwd ? true : false);
            // 常开
            updateAlwaysOpenState(1 == status.always_open ? true : false);
            // 远程开锁
            updateRemoteUnlockState(1 == status.remote_unlock ? true : false);
            // 语音
            showLevel(status.voice);
        }
    }

    /**
     * The extra view and the row click that leads to the threat password page are available only
     * while the feature is on.
     */
    void updateThreatPwdState(boolean success) {
        threatPwdLoading.setVisibility(View.GONE);
        threatPwdIcon.setVisibility(View.VISIBLE);
        threatPwdIcon.setBackgroundResource(success ? 2130837821 : 2130837820);
        threatPwdExtra.setVisibility(success ? View.VISIBLE : View.GONE);
        threatPwdRow.setEnabled(success);
    }

    /**
     * Snaps a free slider position up to the next step before the request. Example: a release at
     * 40 fails the 33 test and passes the 66 test, so the slider jumps to 66 and level becomes 2;
     * a release at 33 stays put with level 1. Above 100 no branch matches and level keeps its
     * previous value.
     */
    void applyProgress() {
        if (seekProgress == 0) {
            level = 0;
            levelText.setText(ResourceUtils.getString(2131100018));
        } else if (seekProgress <= 33) {
            if (seekProgress < 33) {
                levelSeekBar.setProgress(33);
            }
            level = 1;
            levelText.setText(ResourceUtils.getString(2131100019));
        } else if (seekProgress <= 66) {
            if (seekProgress < 66) {
                levelSeekBar.setProgress(66);
            }
            level = 2;
            levelText.setText(ResourceUtils.getString(2131100020));
        } else if (seekProgress <= 100) {
            if (seekProgress < 100) {
                levelSeekBar.setProgress(100);
            }
            level = 3;
            levelText.setText(ResourceUtils.getString(2131100021));
        }
        checkPrerequisites();
    }

    /**
     * Same gates as onClick, but each failure rolls the slider back through
     * refreshStatusFromDevice instead of redrawing every row.
     */
    private void checkPrerequisites() {
        if (!FamilyManager.isAvailable()) {
            updateLoadingMessage(ResourceUtils.getString(2131100009));
            refreshStatusFromDevice();
        } else if (!device.isRemoteConnected()) {
            updateLoadingMessage(ResourceUtils.getString(2131099894));
            refreshStatusFromDevice();
        } else {
            if (null != status && 1 == status.freeze) {
                updateLoadingMessage(ResourceUtils.getString(2131100039));
                refreshStatusFromDevice();
            } else {
                // Recorded before the password test so that, if validation is needed,
                // onActivityResult sends the chosen level afterwards.
                pendingAction = 4;
                String pwd = device.getPassword();
                if (null == pwd) {
                    startUserValidate();
                } else {
                    // Skips the request when the cached status already reports this level; with no
                    // status it always sends.
                    if (null == status || status.voice != level) {
                        setVoiceLevel(level);
                    }
                }
            }
        }
    }

    /**
     * Clearing the stored password first means later clicks and slider releases also go through
     * validation while getPassword returns null.
     */
    void startUserValidate() {
        device.setPassword((String) null);
        Intent validateIntent = new Intent(this, DoorlockUserValidateActivity.class);
        validateIntent.putExtra("deviceId", device.id);
        startActivityForResult(validateIntent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked: any OK result whose "password" extra equals the device's
        // stored password runs the recorded action. If the stored password is null, equals returns
        // false and nothing runs.
        if (RESULT_OK == resultCode && null != data) {
            String adminPwd = data.getStringExtra("password");
            if (null != adminPwd && adminPwd.equals(device.getPassword())) {
                // 验证通过，执行之前的操作
                performPendingAction();
            }
        }
    }

    /**
     * Dispatches on pendingAction; 0 or any other unknown value does nothing. The field is not
     * reset, so a later validation repeats the same action.
     */
    private void performPendingAction() {
        if (1 == pendingAction) {
            toggleAlwaysOpen();
        } else if (2 == pendingAction) {
            toggleRemoteUnlock();
        } else if (3 == pendingAction) {
            toggleThreatPwd();
        } else if (4 == pendingAction) {
            setVoiceLevel(level);
        } else if (5 == pendingAction) {
            openThreadPwdPage();
        }
    }

    private void openThreadPwdPage() {
        Intent intent = new Intent(this, DoorlockThreadPwdActivity.class);
        intent.putExtra("deviceId", device.id);
        startActivity(intent);
    }

    /**
     * Rereads only the cached monitor status from DeviceCenter, without querying the lock, and
     * redraws only the voice slider; the three switch rows keep what they show.
     */
    void refreshStatusFromDevice() {
        String statusJson = DeviceCenter.getInstance().getMonitorDeviceStatus(device.id);
        status = (DLockStatusResPayload) device.transformRealTimeStatus(statusJson);
        if (null != status) {
            // 语音
            showLevel(status.voice);
        }
    }

    // 常开
    private void toggleAlwaysOpen() {
        if (null == status) {
            updateLoadingMessage(ResourceUtils.getString(2131100008));
        } else {
            showAlwaysOpenLoading();
            // The direction comes from status, which these callbacks never change; the new value
            // arrives with the next refreshStatus, refreshStatusFromDevice or real-time update.
            if (1 == status.always_open) {
                // 关闭
                device.disableAlwaysOpen(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean isSucc) {
                        alwaysOpenLoading.clearAnimation();
                        // Inverted for the disable request: success (200) draws the off icon,
                        // while any failure keeps the on icon.
                        updateAlwaysOpenState(200 != code);
                        if (200 != code) {
                            if (518 == code) {
                                updateLoadingMessage(ResourceUtils.getString(2131100039));
                                startUserValidate();
                            } else if (515 == code) {
                                updateLoadingMessage(ResourceUtils.getString(2131099937));
                            } else {
                                updateLoadingMessage(ResourceUtils.getString(2131100011));
                            }
                        } else {
                            updateLoadingMessage(ResourceUtils.getString(2131100003));
                        }
                    }
                });
            } else {
                // 开启
                device.enableAlwaysOpen(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean isSucc) {
                        alwaysOpenLoading.clearAnimation();
                        // For the enable request success draws the on icon and any failure leaves
                        // it off.
                        updateAlwaysOpenState(200 == code);
                        if (200 != code) {
                            if (518 == code) {
                                updateLoadingMessage(ResourceUtils.getString(2131100039));
                                startUserValidate();
                            } else if (515 == code) {
                                updateLoadingMessage(ResourceUtils.getString(2131099937));
                            } else {
                                updateLoadingMessage(ResourceUtils.getString(2131100011));
                            }
                        } else {
                            updateLoadingMessage(ResourceUtils.getString(2131100006));
                        }
                    }
                });
            }
        }
    }

    private void showAlwaysOpenLoading() {
        alwaysOpenIcon.setVisibility(View.GONE);
        alwaysOpenLoading.setVisibility(View.VISIBLE);
        startLoadingAnim(alwaysOpenLoading);
    }

    private void updateAlwaysOpenState(boolean succ) {
        alwaysOpenLoading.setVisibility(View.GONE);
        alwaysOpenIcon.setVisibility(View.VISIBLE);
        alwaysOpenIcon.setBackgroundResource(succ ? 2130837821 : 2130837820);
    }

    // 远程解锁
    private void toggleRemoteUnlock() {
        if (null == status) {
            updateLoadingMessage(ResourceUtils.getString(2131100008));
        } else {
            showRemoteUnlockLoading();
            if (1 == status.remote_unlock) {
                // 关闭
                device.disableRemoteUnlock(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean isSucc) {
                        remoteUnlockLoading.clearAnimation();
                        updateRemoteUnlockState(200 != code);
                        if (200 != code) {
                            if (518 == code) {
                                updateLoadingMessage(ResourceUtils.getString(2131100039));
                                startUserValidate();
                            } else if (515 == code) {
                                updateLoadingMessage(ResourceUtils.getString(2131099937));
                            } else {
                                updateLoadingMessage(ResourceUtils.getString(2131100011));
                            }
                        } else {
                            updateLoadingMessage(ResourceUtils.getString(2131100004));
                        }
                    }
                });
            } else {
                // 开启
                device.enableRemoteUnlock(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean isSucc) {
                        remoteUnlockLoading.clearAnimation();
                        updateRemoteUnlockState(200 == code);
                        if (200 != code) {
                            if (518 == code) {
                                updateLoadingMessage(ResourceUtils.getString(2131100039));
                                startUserValidate();
                            } else if (515 == code) {
                                updateLoadingMessage(ResourceUtils.getString(2131099937));
                            } else {
                                updateLoadingMessage(ResourceUtils.getString(2131100011));
                            }
                        } else {

                            updateLoadingMessage(ResourceUtils.getString(2131100007));
                        }
                    }
                });
            }
        }
    }

    private void showRemoteUnlockLoading() {
        remoteUnlockIcon.setVisibility(View.GONE);
        remoteUnlockLoading.setVisibility(View.VISIBLE);
        startLoadingAnim(remoteUnlockLoading);
    }

    void updateRemoteUnlockState(boolean succ) {
        remoteUnlockLoading.setVisibility(View.GONE);
        remoteUnlockIcon.setVisibility(View.VISIBLE);
        remoteUnlockIcon.setBackgroundResource(succ ? 2130837821 : 2130837820);
    }

    // 胁迫密码
    private void toggleThreatPwd() {
        if (null == status) {
            updateLoadingMessage(ResourceUtils.getString(2131100008));
        } else {
            if (1 == status.threat_pwd) {
                // 关闭
                hideThreatPwdLoading();
                device.disableThreatPwd(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean isSucc) {
                        threatPwdLoading.clearAnimation();
                        updateThreatPwdState(200 != code);
                        if (200 != code) {
                            if (518 == code) {
                                updateLoadingMessage(ResourceUtils.getString(2131100039));
                                startUserValidate();
                            } else if (515 == code) {
                                updateLoadingMessage(ResourceUtils.getString(2131099937));
                            } else {
                                updateLoadingMessage(ResourceUtils.getString(2131100011));
                            }
                        } else {
                            updateLoadingMessage(ResourceUtils.getString(2131100005));
                        }
                    }
                });
            } else {
                Intent intent = new Intent(this, DoorlockThreadPwdActivity.class);
                intent.putExtra("deviceId", device.id);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Failed gates redraw every row from the cached status before showing the message. A view
        // id not in the switch leaves pendingAction at the previous action.
        if (!FamilyManager.isAvailable()) {
            // 显示正确状态
            updateStatusViews();
            updateLoadingMessage(ResourceUtils.getString(2131100009));
        } else if (!device.isRemoteConnected()) {
            updateStatusViews();
            updateLoadingMessage(ResourceUtils.getString(2131099894));
        } else {
            if (null != status && 1 == status.freeze) {
                updateStatusViews();
                updateLoadingMessage(ResourceUtils.getString(2131099937));
            } else {
                switch (v.getId()) {
                    case 2131362090:
                        pendingAction = 1;
                        break;
                    case 2131362092:
                        pendingAction = 2;
                        break;
                    case 2131362094:
                        pendingAction = 3;
                        break;
                    case 2131362095:
                        pendingAction = 5;
                        break;
                    default:
                        break;
                }
                // Without a stored password the action waits for validation; otherwise it runs at
                // once.
                String pwd = device.getPassword();
                if (null == pwd) {
                    startUserValidate();
                } else {
                    performPendingAction();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerListener so the closing page is no longer a DeviceCenter state
        // listener.
        unregisterListener();
        super.onDestroy();
    }

    @Override
    public void onRealTimeStateUpdated(DeviceStateInfo deviceStateInfo, String json, List<String> attrs) {
        // Updates for every device arrive here; only the one whose id matches the loaded lock is
        // used, and the null checks cover a page whose device never loaded. A null json leaves the
        // current status in place.
        if (deviceStateInfo != null && deviceStateInfo.device != null && device != null && TextUtils.equals(deviceStateInfo.device.id, device.id)) {
            if (null != json) {
                Logger.debug(TAG, "onRealTimeStateUpdated：" + json);
                status = (DLockStatusResPayload) device.transformRealTimeStatus(json);
                updateStatusViews();
            }
        }
    }
}
