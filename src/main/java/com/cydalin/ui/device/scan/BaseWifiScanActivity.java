/*
 * Base screen for adding devices that need Wi-Fi. It takes the user through location permission, a
 * live Wi-Fi connection and a saved SSID and password, then hands off to the subclass's
 * onWifiReady. retryWifiCheck starts the chain. Each step either continues directly or shows a
 * dialog whose callback resumes the next step, which keeps the order permission, connection, SSID
 * config across user input. Between onResume and onPause a broadcast receiver tracks the Wi-Fi
 * connection and shows or hides the add-Wi-Fi dialog.
 */
package com.cydalin.ui.device.scan;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cydalin.business.device.callback.DeviceOperationCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.LocationHelper;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomDialogSetSsid;

import app.net.http.model.ApiResponse;

/**
 * Implements DeviceOperationCallback to react to the device-list response, and
 * LocationHelper.LocationCallback to hear when location services are switched on.
 */
public abstract class BaseWifiScanActivity extends BaseActivity implements DeviceOperationCallback, LocationHelper.LocationCallback {

    public static final String TAG =  BaseWifiScanActivity.class.getSimpleName();

    private LocationHelper locationHelper;
    private PermissionCallback permissionCallback;
    private CustomDialog permissionDialog;
    private CustomDialog locationDialog;
    private CustomDialogSetSsid ssidDialog;
    private CustomDialog bindWarningDialog;
    private WifiStateReceiver wifiReceiver;
    private AddWifiDialog addWifiDialog;
    /**
     * Last Wi-Fi state passed to onWifiStateChanged; it is null until the first counted broadcast,
     * so that first one always passes the duplicate check.
     */
    private Boolean wifiConnected;
    /**
     * Set on each registration so the broadcast delivered at once on registering (the
     * network-state action is sticky) is skipped rather than treated as a change.
     */
    private boolean ignoreWifiChange = true;

    /**
     * Passed to checkWifiSettings; the SSID dialog's left button calls onCancel, and its right
     * button calls onConfirm once a non-empty SSID is entered.
     */
    public interface WifiConfigCallback {

        /**
         * 确定wifi配置
         */
        void onConfirm(String ssid, String password);

        /**
         * 取消wifi配置
         */
        void onCancel();

    }

    /**
     * Stored by requestLocationPermission and invoked from onRequestPermissionsResult when request
     * code 1 is granted.
     */
    public interface PermissionCallback {

        /**
         * 授权通过
         */
        void onGranted();

    }

    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 只有在权限允许、网络状态变化的时候，才有效
            if (!hasLocationPermission() || !WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                return;
            }
            // Consumes the registration broadcast; the permission check runs first, so while
            // permission is missing the flag stays set.
            if (ignoreWifiChange) {
                ignoreWifiChange = false;
                return;
            }
            boolean connected = isWifiConnected();
            // Example: two broadcasts both reporting connected produce one
            // onWifiStateChanged(true); a following disconnected broadcast reports the drop.
            if (wifiConnected != null && wifiConnected == connected) {
                return;
            }
            wifiConnected = connected;
            SpLogger.logDebug(TAG,"on wifi change :" + connected);
            onWifiStateChanged(connected);
        }
    }


    /**
     * Used both for a refusal in the explanation dialog and for a denial from the system prompt;
     * the screen cannot continue without location permission.
     */
    private void exitOnPermissionDenied() {
        Toast.makeText(BaseWifiScanActivity.this, R.string.adddevice_ipc_permission_refuse, Toast.LENGTH_SHORT).show();
        BaseWifiScanActivity.this.finish();
    }

    private void initLocationHelper() {
        // Only on API 26 and above; below that, locationHelper stays null and checkWifiSettings
        // goes straight to the SSID dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && locationHelper == null) {
            // 初始化GPS辅助对象
            locationHelper = new LocationHelper(this.activity);
            locationHelper.setCallback(this);
        }
    }

    @Override
    public void onDevicesLoaded(ApiResponse<UserAccount> result) {
        if (result == null) {
            return;
        }
        // Only status 514 shows the warning; a null result or any other status is ignored.
        if (514 == result.status) {
            showBindWarningDialog();
        }
    }

    /**
     * 显示绑定前的提示对话框
     */
    private void showBindWarningDialog() {
        // Built once and reused; both buttons only cancel it.
        if (bindWarningDialog == null) {
            bindWarningDialog = new CustomDialog(this);
            bindWarningDialog.setMessageRes(R.string.add_dev_bind_before_warn);
            bindWarningDialog.setButtonTexts(getString(R.string.btn_cancle), getString(R.string.btn_ok));
            bindWarningDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    dialog.cancel();
                }
            });
        }
        bindWarningDialog.show();
    }

    /**
     * 先确保定位权限，再检查wifi连接
     */
    private void ensureWifiReady() {
        // Called only from retryWifiCheck; on grant, the same check resumes through the stored
        // PermissionCallback.
        if (hasLocationPermission()) {
            checkWifiConnected();
        } else {
            requestLocationPermission(new PermissionCallback() {
                @Override
                public void onGranted() {
                    checkWifiConnected();
                }
            });
        }
    }

    private void checkWifiConnected() {
        if (isWifiConnected()) {
            checkSsidConfig();
        } else {
            // When not connected the chain stops here; the receiver hides the dialog once Wi-Fi
            // comes up, and continuing needs a new call to retryWifiCheck.
            showWifiDialog();
        }
    }

    /**
     * 当前wifi未保存时先让用户配置，无论确定或取消都继续
     */
    private void checkSsidConfig() {
        // The SSID dialog appears only when the current SSID is not the saved one and the subclass
        // keeps the check enabled; otherwise onWifiReady runs straight away.
        if (!isCurrentSsidSaved() && isSsidCheckEnabled()) {
            checkWifiSettings(new WifiConfigCallback() {
                @Override
                public void onConfirm(String ssid, String password) {
                    onWifiReady();
                }

                @Override
                public void onCancel() {
                    onWifiReady();
                }
            });
        } else {
            onWifiReady();
        }
    }


    @Override
    public void onLocationEnabledChanged(boolean locationEnabled) {
        if (locationEnabled) {
            // 要确保弹框已经显示
            if (ssidDialog != null && ssidDialog.isShowing()) {
                // Read again now that location is on, so the open dialog shows the current
                // network.
                String ssid = NetworkUtils.getCurrentSsid(this);
                ssidDialog.setSsid(ssid);
            }
        }
    }

    public void dismissWifiDialog() {
        if (addWifiDialog != null) {
            addWifiDialog.dismiss();
        }
    }

    public boolean hasLocationPermission() {
        // Runtime permissions start at API 23, so older devices always count as granted; only
        // coarse location is checked.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isCurrentSsidSaved() {
        WifiConfigBean config = DeviceSnChecker.getSettings();
        // Example: saved SSID "Home" with current SSID "Home" gives true; a missing config, an
        // empty saved SSID or any other current SSID gives false.
        return config != null && !TextUtils.isEmpty(config.getSsid()) && config.getSsid().equals(NetworkUtils.getCurrentSsid(this));
    }

    /**
     * Subclasses return false to skip the SSID dialog entirely.
     */
    protected boolean isSsidCheckEnabled() {
        return true;
    }

    public boolean isWifiConnected() {
        return NetworkUtils.isWifiConnected(this);
    }

    /**
     * Called from onResume; each call creates a new receiver instance.
     */
    public void registerWifiReceiver() {
        wifiReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
        ignoreWifiChange = true;
    }

    public void showWifiDialog() {
        if (addWifiDialog == null) {
            addWifiDialog = new AddWifiDialog();
        }
        // The isVisible check keeps repeated disconnect events from showing the same fragment
        // twice.
        if (!addWifiDialog.isVisible()) {
            addWifiDialog.showDialog(getSupportFragmentManager(), "showWifiDialog");
        }
    }

    public void retryWifiCheck() {
        ensureWifiReady();
    }

    public void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            // Guards against onPause arriving before any registration.
            unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * Runs once the chain completes: permission granted, Wi-Fi connected, and the SSID already
     * saved, configured, cancelled or not checked.
     */
    protected abstract void onWifiReady();

    /**
     * Overridable; by default it hides the add-Wi-Fi dialog on connect and shows it on disconnect.
     */
    public void onWifiStateChanged(boolean isConnected) {
        if (isConnected) {
            dismissWifiDialog();
        } else {
            showWifiDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2001 is the request code showSsidDialog uses for the Wi-Fi settings screen; on return,
        // the dialog shows whichever network is now current.
        if (requestCode == 2001 && ssidDialog != null) {
            String ssid = NetworkUtils.getCurrentSsid(this);
            ssidDialog.setSsid(ssid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLocationHelper();
    }

    @Override
    protected void onDestroy() {
        if (locationHelper != null) {
            // Releasing and clearing the helper lets a later initLocationHelper build a fresh one.
            locationHelper.release();
            locationHelper = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pairs with registerWifiReceiver in onResume, so the receiver is active only while the
        // screen is in front.
        unregisterWifiReceiver();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1 is the request code used by requestLocationPermission; any other code is left to the
        // superclass.
        if (requestCode == 1) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 如果权限申请成功,则回调权限通过事件
                this.permissionCallback.onGranted();
            } else {
                exitOnPermissionDenied();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerWifiReceiver();
        // Closes the dialog if the user turned Wi-Fi on elsewhere; the receiver skips the
        // registration broadcast, so this check covers that case.
        if (isWifiConnected()) {
            dismissWifiDialog();
        }
    }

    /**
     * 显示是否开启系统位置服务对话框
     */
    private void showLocationDialog(final WifiConfigCallback callback) {
        // Built on first use only, so its dismiss listener keeps the callback passed on that call.
        if (locationDialog == null) {
            locationDialog = DeviceDialogs.createLocationDialog(ResourceUtils.getString(R.string.lock_add_wifi_gps_dialog), activity, new CustomDialog.DialogCallback() {

                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    switch (buttonType) {
                        case leftButton:
                            dialog.cancel();
                            break;
                        case rightButton:
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            break;
                    }
                }
            });
            // Any dismissal, by either button or by cancelling, moves on to the SSID dialog, so
            // the flow continues even if location stays off.
            locationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null) {
                        showSsidDialog(callback);
                    }
                }
            });
            locationDialog.setCancelable(true);
        }

        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    private void showSsidDialog(final WifiConfigCallback callback) {
        // The dialog is reused, but its button callback is replaced on every call so it reports to
        // the latest caller.
        if (ssidDialog == null) {
            ssidDialog = new CustomDialogSetSsid(this);
        }
        ssidDialog.setCallback(new CustomDialogSetSsid.SsidCallback() {
            @Override
            public void onButtonClick(CustomDialogSetSsid.ButtonType buttontype, CustomDialogSetSsid dialog) {
                switch (buttontype) {
                    case leftButton:
                        ssidDialog.dismiss();
                        if (callback != null) {
                            callback.onCancel();
                        }
                        break;
                    case rightButton:
                        String ssid = ssidDialog.getSsid();
                        String psw = ssidDialog.getPassword();
                        // An empty SSID keeps the dialog open with a toast; an empty password is
                        // accepted.
                        if (TextUtils.isEmpty(ssid)) {
                            ToastUtil.showShort(BaseWifiScanActivity.this, R.string.add_dev_toast_ssidorpwd_empty);
                            return;
                        }

                        // Saved before onConfirm, so isCurrentSsidSaved already sees the new
                        // config inside the callback.
                        saveWifiConfig(ssid, psw);
                        if (callback != null) {
                            callback.onConfirm(ssid, psw);
                        }
                        ssidDialog.dismiss();
                        break;
                    case ssidButton:
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // Handled in onActivityResult under code 2001 to refresh the SSID field.
                        startActivityForResult(intent, 2001);
                        break;
                }
            }
        });

        // Not cancelable, so only the left and right buttons close it and one of the callback
        // methods is always reached.
        ssidDialog.setCancelable(false);
        String ssid = NetworkUtils.getCurrentSsid(this);
        ssidDialog.setSsid(ssid);
        ssidDialog.show();
    }

    /**
     * 保存最近使用的wifi配置
     */
    private void saveWifiConfig(String ssid, String pwd) {

        // TextUtils.isEmpty treats null as empty, so a null password is stored as an empty string.
        if (TextUtils.isEmpty(pwd)) {
            pwd = "";
        }

        WifiConfigBean wifiConfig = new WifiConfigBean();
        wifiConfig.setSsid(ssid);
        wifiConfig.setPassword(pwd);
        // This becomes the config that isCurrentSsidSaved compares against.
        DeviceSnChecker.setSettings(wifiConfig);
    }

    public void checkWifiSettings(WifiConfigCallback callback) {
        initLocationHelper();
        // A null helper (below API 26) skips the location-services prompt.
        if (locationHelper == null || locationHelper.isLocationEnabled(this)) {
            showSsidDialog(callback);
        } else {
            showLocationDialog(callback);
        }
    }

    public void requestLocationPermission(final PermissionCallback callback) {
        // Overwritten on each call, so only the latest requester is notified on grant.
        this.permissionCallback = callback;
        // 创建对话框
        if (permissionDialog == null) {
            permissionDialog = new CustomDialog(this);
            permissionDialog.setTitle(R.string.global_title_important_warning);
            permissionDialog.setMessageRes(R.string.adddevice_ipc_permission);
            permissionDialog.setButtonTextRes(R.string.global_permission_refuse, R.string.global_permission_approval);
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setTitleColor(R.color.public_color_main);
        }
        // The callback is set on every call, while the dialog and its texts are built once.
        permissionDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType button, CustomDialog dialog) {
                switch (button) {
                    case leftButton:
                        dialog.cancel();
                        exitOnPermissionDenied();
                        break;
                    case rightButton:
                        dialog.cancel();
                        // Request code 1 is matched in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(BaseWifiScanActivity.this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        break;
                }
            }
        });
        // 显示对话框
        permissionDialog.show();
    }

}
