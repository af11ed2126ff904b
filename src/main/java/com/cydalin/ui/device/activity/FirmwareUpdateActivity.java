/*
 * Shows a device's current and available firmware versions and takes the user through upgrading
 * it. Most devices use the device's own upgrade command; Bluetooth door locks go through
 * BlueLockUpdateHelper, which connects, starts the update with the new version info and sends the
 * package. bindViews loads the device named by the intent, builds the views, registers this
 * activity with DevUpgradeManager, BlueLockUpdateHelper and DeviceCenter, then asks for version
 * info; onDestroy undoes the registrations. Every change to the button's text and clickability
 * goes through updateUpgradeStatus, which also records the state in upgradeStatus. onClick reads
 * that field to choose the next Bluetooth step, and the manager, helper and connection callbacks
 * all write to it.
 */
package com.cydalin.ui.device.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.device.CBoxValidationHelper;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.store.DeviceStore;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeEventListener;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeStatusListener;
import com.cydalin.spotmau.coredev.firmware.DevUpgradeManager;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVerInfo;
import com.cydalin.spotmau.coredev.ota.bean.DevUpgradeData;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.manage.BlueLockUpdateHelper;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.device.manage.UpgradeView;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * Besides the manager and connection listeners, the activity implements UpgradeView and passes
 * itself to bleManager.addListener for Bluetooth locks; those overrides only react when they are
 * called.
 */
public class FirmwareUpdateActivity extends BaseActivity implements View.OnClickListener, UpgradeView,
        MonitorHost.ConnectStateListener, UpgradeStatusListener, UpgradeEventListener {

    public static final String TAG = "upgrade$" + FirmwareUpdateActivity.class.getSimpleName();
    private CustomTitlebar titlebar;

    private TextView tvCurrentVer;
    private TextView tvNewVer;
    private TextView tvWhatNew;

    private LinearLayout firmwareUpdateLayout;
    private RelativeLayout progressLayout;
    private TextView tvFirmwareLoading;
    private TextView progressText;
    private Button upgradeButton;
    private ProgressBar loadingProgressBar;
    private ProgressBar progressBar;

    private CustomDialog deviceTypeDialog;
    private CustomDialog retryScanDialog;
    private CustomDialog upgradeConfirmDialog;
    private CustomDialog locationSettingsDialog;

    /**
     * Created when the activity is constructed, so it posts to that thread's looper. Its only job
     * is the delayed confirm dialog from setInstallEnabled, which onDestroy clears.
     */
    private Handler handler = new Handler();

    /**
     * Read from the intent. When true, the title bar has no back button and onBackPressed does
     * nothing, so the user cannot leave by the usual routes.
     */
    private boolean isForce;
    /**
     * Resolved from DeviceCenter in loadDeviceFromIntent. Listeners are registered only after this
     * is non-null, which is why the callbacks can dereference device.id without a check.
     */
    private DeviceBase device;
    /**
     * Set by showVersionInfo, cleared by hideUpgradeDialog and handed to bleManager.startUpdate
     * when a Bluetooth download starts.
     */
    private DevNewVerInfo newVerInfo;

    /**
     * Both managers are process-wide singletons, so any listener added here must be removed in
     * onDestroy, or they keep a reference to a dead activity.
     */
    private BlueLockUpdateHelper bleManager = BlueLockUpdateHelper.getInstance();
    private DevUpgradeManager firmwareManager = DevUpgradeManager.getInstance();

    private int currentProgress;
    /**
     * Stays -1 until the first updateUpgradeStatus call. -1 matches no case in onClick, so tapping
     * a Bluetooth lock's button before version info arrives does nothing.
     */
    private int upgradeStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_firmware_update;
    }

    @Override
    public void bindViews() {
        // Loading must come first: setupViews reads isForce and registerListeners tests the device
        // type, and both are set here. On failure the method returns before any listener is
        // registered.
        if (!loadDeviceFromIntent()) {
            showMessage(ResourceUtils.getString(R.string.global_invalid_device));
            finish();
            return;
        }
        setupViews();

        //注册监听
        registerListeners();

        //获取设备的版本信息
        requestFirmwareInfo(true);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void registerListeners() {
        firmwareManager.registerStatusListener((UpgradeStatusListener) this);
        firmwareManager.registerEventListener((UpgradeEventListener) this);
        // The same Bluetooth-lock test guards the detach in unregisterListeners, so addListener and
        // removeListener stay paired.
        if (device instanceof DoorLock && ((DoorLock)device).isBluetoothLock()) {
            bleManager.addListener(this);
        }
        // onConnectState receives changes for every device and filters them by id.
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
    }

    private void finishPage() {
        finish();
    }

    /**
     * Returns true only when the extra is non-empty and DeviceCenter knows that id. isForce is
     * read either way. The keys match those written by createIntent.
     */
    private boolean loadDeviceFromIntent() {
        boolean flag = false;
        String id = getIntent().getStringExtra("deviceId");
        if (!TextUtils.isEmpty(id)) {
            device = DeviceCenter.getInstance().getDevice(id);
            if (device != null) {
                flag = true;
            }
        }
        isForce = getIntent().getBooleanExtra("isForce", false);
        return flag;
    }

    private void setupViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_settings_titlebar);
        if (isForce) {
            titlebar.showTitle(getString(R.string.firmware_update_title));
        } else {
            titlebar.showBackTitle(getString(R.string.firmware_update_title));
        }
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType ButtonType, View v) {
                // Only the left image button is handled; any other title-bar button is ignored.
                switch (ButtonType) {
                    case LeftimgBtn:
                        finishPage();
                        break;
                }
            }
        });

        //版本区域
        tvCurrentVer = (TextView) findViewById(R.id.tv_current_ver);
        tvNewVer = (TextView) findViewById(R.id.tv_new_ver);
        tvWhatNew = (TextView) findViewById(R.id.tv_what_new);

        //按钮及进度区域
        firmwareUpdateLayout = (LinearLayout) findViewById(R.id.ll_firmware_update_layout);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_firmware__progress_layout);
        tvFirmwareLoading = (TextView) findViewById(R.id.tv_firmware_loading);
        progressText = (TextView) findViewById(R.id.tv_firmware_progress);
        loadingProgressBar = (ProgressBar) findViewById(R.id.pb_firmware_loading);
        progressBar = (ProgressBar) findViewById(R.id.pb_firmware_progress);

        upgradeButton = (Button) findViewById(R.id.btn_upgrade);
        upgradeButton.setOnClickListener(this);
    }

    /**
     * Reached from onUpgradeEvent event 6. finish() only requests closing, so the validation
     * helper below still starts after it.
     */
    private void onUpgradeSuccess() {
        //设备升级成功，显示提示
        showMessage(ResourceUtils.getString(R.string.firmware_upgrade_success));
        dismissLoading();
        finishPage();
        CBoxValidationHelper.getInstance().start();
    }

    /**
     * Mirrors registerListeners with the same Bluetooth-lock test. Locks also get
     * setReplyIgnored(true) before their listener is removed.
     */
    private void unregisterListeners() {
        firmwareManager.unregisterStatusListener((UpgradeStatusListener) this);
        firmwareManager.unregisterEventListener((UpgradeEventListener) this);
        if (device instanceof DoorLock && ((DoorLock)device).isBluetoothLock()) {
            bleManager.setReplyIgnored(true);
            bleManager.removeListener(this);
        }
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
    }

    /**
     * Built lazily on first use and reused after that. The right button scans again; the left one
     * only cancels.
     */
    private void showRetryScanDialog() {
        if (retryScanDialog == null) {
            retryScanDialog = DeviceDialogs.createBluetoothFailDialog(this, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog cls) {
                    dismissLoading();
                    cls.cancel();
                    switch (type) {
                        case rightButton:
                            startBleScan();
                            break;
                        case leftButton:
                            cls.cancel();
                            break;
                    }
                }
            });
        }

        // The isShowing check keeps repeated disconnect or scan-failure callbacks from stacking
        // the same dialog.
        if (!retryScanDialog.isShowing()) {
            retryScanDialog.show();
        }
    }

    /**
     * The right button starts the Bluetooth package transfer for Bluetooth locks and the device
     * upgrade command for everything else. The left button closes the whole screen, not just the
     * dialog.
     */
    private void showUpgradeConfirmDialog() {
        if (upgradeConfirmDialog == null) {
            upgradeConfirmDialog = DeviceDialogs.createUpgradeDialog(this, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog cls) {
                    cls.cancel();
                    switch (type) {
                        case rightButton:
                            if (device instanceof DoorLock && ((DoorLock)device).isBluetoothLock()) {
                                startBleUpgrade();
                            } else {
                                startFirmwareUpgrade();
                            }
                            break;
                        case leftButton:
                            finish();
                            break;
                    }
                }
            });
        }

        if (upgradeConfirmDialog != null) {
            upgradeConfirmDialog.show();
        }
    }

    private void showDeviceTypeDialog() {
        if (deviceTypeDialog == null) {
            // The type name is captured when the dialog is first built, so later shows reuse that
            // text.
            deviceTypeDialog = DeviceDialogs.createBluetoothOpenDialog(this, device.getTypeName(), new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog cls) {
                    switch (type) {
                        case rightButton:
                            startBleScan();
                            break;
                    }
                    cls.cancel();
                }
            });
        }

        if (!deviceTypeDialog.isShowing()) {
            deviceTypeDialog.show();
        }
    }

    /**
     * Sets status 2, which makes the button unclickable, starts the helper's update with the
     * current newVerInfo, and swaps the button for the progress area with the download caption.
     */
    private void showDownloadProgress() {
        updateUpgradeStatus(2);
        bleManager.startUpdate(newVerInfo);
        tvFirmwareLoading.setText(ResourceUtils.getString(R.string.firmware_upgrade_loading_download));
        upgradeButton.setVisibility(View.GONE);
        firmwareUpdateLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
    }

    private void startBleScan() {
        showLoading("蓝牙扫描中...请稍候");
        // The scan is keyed by devSn, not by id.
        bleManager.connectDevice(device.devSn);
    }

    /**
     * When the helper reports the device is not ready, the user first sees the dialog whose right
     * button scans. Otherwise the scan starts directly.
     */
    private void retryBleAction() {
        if (!bleManager.isDeviceReady()) {
            showDeviceTypeDialog();
        } else {
            startBleScan();
        }
    }

    private void startFirmwareUpgrade() {
        // device.upgradeStatus 0 means a download is still needed, so the button shows downloading
        // (2); any other value skips straight to updating (3).
        if (device.upgradeStatus == 0) { // need dowlaod
            updateUpgradeStatus(2);
        } else { // no need dowlaod
            updateUpgradeStatus(3);
        }
        device.notifyDevUpgrade("firmware", 1, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int result, Boolean aBoolean) {
                // A 200 result leaves the button as set above, and later states come through
                // onUpgradeStatusChanged and onUpgradeEvent. Any other code sets status 5. For
                // example, 417 gives the failed label plus the low-power toast; codes not listed
                // here give the label with no toast.
                if (result != 200) {
                    updateUpgradeStatus(5);
                    if (604 == result || 11002 == result) {
                        showMessage(ResourceUtils.getString(R.string.firmware_upgrade_fail_offline));
                    } else if (417 == result || 11006 == result) {
                        showMessage(ResourceUtils.getString(R.string.firmware_upgrade_fail_low_power));
                    }
                }
            }
        });
    }

    /**
     * Unlike showDownloadProgress, this sends the package straight away. It sets status 3 and
     * resets the bar and text to 0% before progress callbacks arrive.
     */
    private void startBleUpgrade() {
        updateUpgradeStatus(3);
        bleManager.sendFirmwarePackage(device);
        firmwareUpdateLayout.setVisibility(View.VISIBLE);
        upgradeButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        tvFirmwareLoading.setText(ResourceUtils.getString(R.string.firmware_upgrade_loading_update));
        progressBar.setProgress(0);
        progressText.setText("0%");
    }

    /**
     * Shows loading until the callback fires. The result code is ignored: info is applied only
     * when both the data and its version info are non-null; otherwise the "no need to upgrade"
     * message is shown.
     */
    private void requestFirmwareInfo(boolean fromLocal) {
        showLoading(ResourceUtils.getString(R.string.firmware_upgrade_loading_reqInfo));
        ResultCallback<DevUpgradeData> callback = new ResultCallback<DevUpgradeData>() {
            @Override
            public void onResultCallback(int result, DevUpgradeData newcmd) {
                dismissLoading();
                if (newcmd != null && newcmd.getDevNewVerInfo() != null) {
                    showVersionInfo(newcmd.getDevNewVerInfo());
                    applyUpgradeStatus(newcmd);
                } else {
                    showMessage(ResourceUtils.getString(R.string.firmware_upgrade_no_need_upgrade));
                }
            }
        };
        if (fromLocal) {
            firmwareManager.getUpgradeInfo(device.id,callback);
        } else {
            firmwareManager.requestUpgradeInfo(device.id, callback);
        }
    }

    /**
     * Button states: 1 download, 2 downloading, 3 updating, 4 upgrade now,
     * 5 upgrade failed, 6 download failed, 7 check failed, 8 offline.
     */
    private void updateUpgradeStatus(int status) {
        // Guards calls that arrive before the device is loaded, so upgradeStatus keeps its
        // previous value in that case.
        if (device == null) {
            return ;
        }
        SpLogger.logDebug(TAG, " refresh upgrade status, status : " + status);
        // States 2 and 3 are busy, so the button cannot be clicked. Every other state makes it
        // clickable again with the main colour.
        if (status == 3 || status == 2) {
            upgradeButton.setClickable(false);
            upgradeButton.setTextColor(getResources().getColor(com.cydalin.spotmau.R.color.public_color_text_primary));
            upgradeButton.setBackgroundColor(Color.TRANSPARENT);
        } else {
            upgradeButton.setClickable(true);
            upgradeButton.setTextColor(getResources().getColor(R.color.public_color_main));
        }

        // The default covers state 1 and any value with no case, such as -1, so the button reads
        // "download".
        int resId = R.string.firmware_download;
        switch (status) {
            case 2:
                resId = R.string.firmware_downloading;
                break;
            case 3:
                resId = R.string.firmware_updating;
                break;
            case 4:
                resId = R.string.firmware_upgrade_now;
                break;
            case 5:
                resId = R.string.firmware_upgrade_fail;
                break;
            case 6:
                resId = R.string.firmware_download_fail;
                break;
            case 7:
                resId = R.string.firmware_check_fail;
                break;
            case 8:
                resId = R.string.firmware_offline;
                break;
        }
        // Recorded before the text is set, so onClick and setInstallEnabled always see the state
        // the button currently shows.
        upgradeStatus = status;
        upgradeButton.setText(resId);
    }

    private void showVersionInfo(DevNewVerInfo info) {
        if (info == null) {
            return;
        }

        newVerInfo = info;
        // Falls back from the live device field to the stored device record, then to a fixed
        // placeholder string. Only the live value gets the V prefix. For example, "1.2.3" is shown
        // as "V1.2.3", while a value from DeviceStore is shown as stored.
        String version = device.firmwareVerion;
        if (TextUtils.isEmpty(version)) {
            DeviceBase deviceBase = DeviceStore.getInstance().queryDevice(device.id);
            if (deviceBase != null) {
                version = deviceBase.firmwareVerion;
            }
            if (TextUtils.isEmpty(version)) {
                version = getString(R.string.ipc_setting_format_no_sd);
            }
        } else {
            version = "V" + version;
        }

        tvCurrentVer.setText(version);
        tvNewVer.setText("V" + info.version);
        tvWhatNew.setText(info.description);
    }

    /**
     * Created once and reused. The right button opens the system location settings and then falls
     * through to the left case, so the dialog is cancelled either way.
     */
    public void showLocationOffDialog() {
        if (locationSettingsDialog == null) {
            locationSettingsDialog = DeviceDialogs.createGpsOffDialog(this, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog cls) {
                    switch (type) {
                        case rightButton:
                            Intent intent=new Intent();
                            intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            FirmwareUpdateActivity.this.startActivity(intent);
                        case leftButton:
                            cls.cancel();
                            break;
                    }
                }
            });
        }

        if (!locationSettingsDialog.isShowing()) {
            locationSettingsDialog.show();
        }
    }

    @Override
    public void setDownloadEnabled(boolean enable) {
        // Only the disabled case acts: it clears loading and asks the user to turn location on.
        // true is ignored.
        if (!enable) {
            dismissLoading();
            showLocationOffDialog();
        }
    }

    @Override
    public void setInstallEnabled(final boolean enable) {
        SpLogger.logDebug(TAG, "onConnectionBluetoothCallback: connect=" + enable);
        // currentProgress is set only by setStatusText. Once the install reaches 100, later
        // connection changes must not bring back the upgrade button or the retry dialogs.
        // setVisible(false) resets it to 0 so these events are handled again.
        if (currentProgress == 100) {
            return;
        }

        firmwareUpdateLayout.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.VISIBLE);

        // On disconnect the state becomes 4 (upgrade now) unless it is 8, so an offline label
        // survives and a later click still goes to retryBleAction.
        if (!enable) {
            if (upgradeConfirmDialog != null && upgradeConfirmDialog.isShowing()) {
                upgradeConfirmDialog.dismiss();
            }
            showMessage(R.string.ble_connect_close);
            if (upgradeStatus != 8) {
                updateUpgradeStatus(4);
            }
            showRetryScanDialog();
            dismissLoading();
        } else {
            // State 8 means the lock was offline when info loaded, so a fresh connection goes
            // straight to the download. Otherwise the confirm dialog appears after 6000 ms.
            if (upgradeStatus == 8) {
                showDownloadProgress();
                dismissLoading();
            } else {
                // The pending runnable is removed in onDestroy, so it never shows a dialog on a
                // destroyed activity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUpgradeConfirmDialog();
                        dismissLoading();
                    }
                }, 6000);
            }
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // true maps to 4 (upgrade now) and false to 6 (download failed). Both hide the progress
        // area.
        if (visible) {
            updateUpgradeStatus(4);
        } else {
            updateUpgradeStatus(6);
        }
        firmwareUpdateLayout.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUpgradeDialog() {
        dismissLoading();
        ToastUtil.showShort(this, getResources().getString(R.string.connect_fail));
    }

    @Override
    public void hideUpgradeDialog() {
        // Clears the version info and shows "check failed". Clicking in state 7 on a Bluetooth
        // lock calls showDownloadProgress, which passes the now-null info to the helper.
        newVerInfo = null;
        updateUpgradeStatus(7);
    }

    @Override
    public void setButtonsState(boolean ready, boolean found) {
        dismissLoading();
        // A helper that is not ready gets the retry dialog. A ready helper that found no device
        // gets only a message.
        if (!ready) {
            showRetryScanDialog();
        } else if (!found) {
            showMessage("扫描不到设备");
        }
    }

    @Override
    public void onUpgradeFinished() {
        ToastUtil.showShort(this, "硬件版本号高，不需要升级");
        finish();
    }

    @Override
    public void onBackPressed() {
        // Matches the title bar, which has no back button in forced mode.
        if (isForce) {
            return;
        }
        finishPage();
    }

    /**
     * Unlike setStatusText, this does not record currentProgress, so download progress never
     * triggers the 100% guard in setInstallEnabled.
     */
    @Override
    public void updateDownloadProgress(int progress) {
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    @Override
    public void setStatusText(int status) {
        currentProgress = status;
        progressBar.setProgress(status);
        progressText.setText(status + "%");
    }

    /**
     * false resets currentProgress so setInstallEnabled reacts again, and shows "upgrade failed".
     * Both values swap the progress area back to the button.
     */
    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            currentProgress = 0;
            updateUpgradeStatus(5);
        }
        firmwareUpdateLayout.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upgrade:
                // For Bluetooth locks: states 1, 6 and 7 start a download, and 4, 5 and 8 retry
                // the connection. States 2, 3 and -1 have no case, and in 2 and 3 the button is
                // also unclickable. Other devices always get the confirm dialog.
                if (device instanceof DoorLock && ((DoorLock)device).isBluetoothLock()) {
                    switch (upgradeStatus) {
                        case 1:
                            showDownloadProgress();
                            break;
                        case 8:
                        case 5:
                        case 4:
                            retryBleAction();
                            break;
                        case 6:
                        case 7:
                            showDownloadProgress();
                            break;
                    }

                } else {
                    showUpgradeConfirmDialog();
                }
                break;
        }
    }

    @Override
    public void onUpgradeStatusChanged(String devId, int status) {
        // Uses the same status-to-button mapping as applyUpgradeStatus for 1 to 4 and ignores
        // other statuses, including its default branch.
        if (device.id.equals(devId)) {
            switch (status) {
                case 1:
                case 4: {
                    updateUpgradeStatus(3);
                    break;
                }
                case 2: { /*正在下载*/
                    updateUpgradeStatus(2);
                    break;
                }
                case 3: { // 已经下载
                   updateUpgradeStatus(4);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onUpgradeEvent(String devId, int event) {
        // Events for other devices are ignored. Event 6 ends the screen through onUpgradeSuccess.
        if (device.id.equals(devId)) {
            switch (event) {
                case 3: /*检查更新失败，提示用户*/
                    updateUpgradeStatus(7);
                    break;
                case 0: /*开始下载*/
                    updateUpgradeStatus(2);
                    break;
                case 1: /*发现新版本，可以(强制)升级*/ {
                    // A new version on an MdbIpcDevice that is not a NativeMdbIpc shows "upgrade
                    // now" (4). Every other device type shows "updating" (3).
                    if (device instanceof MdbIpcDevice) {
                        if (!(device instanceof NativeMdbIpc)) {
                            updateUpgradeStatus(4);
                        } else {
                            updateUpgradeStatus(3);
                        }
                    } else {
                        updateUpgradeStatus(3);
                    }
                    break;
                }
                case 2: /*下载失败*/ {
                    updateUpgradeStatus(6);
                    break;
                }
                case 4: {
                    updateUpgradeStatus(3);
                    break;
                }
                case 5: /*安装失败*/ {
                    updateUpgradeStatus(5);
                    break;
                }
                case 6: {
                    onUpgradeSuccess();
                }
            }
        }

    }

    @Override
    public void onConnectState(DeviceMonitor monitor, DeviceConnectState state, String reason, Querying.QueryResultType resultType) {
        // Only this screen's device counts. Reconnecting triggers the remote info request (false)
        // rather than the cached one.
        if (monitor.device.id.equals(device.id)) {
            SpLogger.logDebug(TAG," on device connect change state:" + state);
            if (state == DeviceConnectState.Connected) {
                requestFirmwareInfo(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed first so no callback touches views while the activity is going
        // away.
        unregisterListeners();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void applyUpgradeStatus(DevUpgradeData newcmd) {
        // Example: status 3 shows "upgrade now" (4). Status 0 on a Bluetooth lock that is not
        // BLE-connected shows "offline" (8), and a click then goes to retryBleAction.
        switch (newcmd.getUpgradeStatus()){
            case 1:
            case 4:
                updateUpgradeStatus(3);
                break;
            case 2:
                updateUpgradeStatus(2);
                break;
            case 3:
                updateUpgradeStatus(4);
                break;
            default:
                if (device instanceof DoorLock && ((DoorLock) device).isBluetoothLock()) {
                    if (!device.isBLEConnected()) {
                        updateUpgradeStatus(8);
                    } else {
                        updateUpgradeStatus(1);
                    }
                } else {
                    updateUpgradeStatus(1);
                }
                break;
        }
    }

    /**
     * The extras written here are the keys loadDeviceFromIntent reads; isForce true locks the user
     * on the screen.
     */
    public static Intent createIntent(Context context, String deviceId, boolean isForce) {
        Intent intent = new Intent(context, FirmwareUpdateActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("isForce", isForce);
        return intent;
    }
}
