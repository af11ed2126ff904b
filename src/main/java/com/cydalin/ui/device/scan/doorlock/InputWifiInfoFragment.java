/*
 * Collects the SSID and password a Bluetooth lock should join and hands them to the host's helper
 * to write. The SSID is read from the phone's current connection. It is read again after returning
 * from the system Wi-Fi settings and, on API 26 and above, when location turns on. While the
 * fragment is resumed, a broadcast receiver tracks network state, showing a Wi-Fi dialog when
 * disconnected and hiding it when connected. Submitting saves the credentials, shows a loading
 * dialog and calls writeWifiInfo; onSendSuccess and onSendFailure hide that dialog again.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.BasePresenter;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.LocationHelper;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.device.scan.AddWifiDialog;
import com.cydalin.ui.device.scan.DeviceSnChecker;
import com.cydalin.ui.device.view.AddDevSetView;
import com.cydalin.ui.device.view.SetWifiView;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.view.CustomDialog;

/**
 * 蓝牙锁输入 WiFi 信息页
 */
public class InputWifiInfoFragment extends BaseFragment implements View.OnClickListener, LocationHelper.LocationCallback {

    private static final String TAG = "InputWifiInfoFragment";
    private BaseActivity hostActivity;
    private SetWifiView setWifiView;
    private Button nextButton;
    private AddBlueLockHelper.HelperProvider host;
    private LoadingDialog loadingDialog;
    private WifiStateReceiver wifiReceiver;
    private AddWifiDialog wifiDialogFragment;
    /**
     * Created only on API 26 and above and null otherwise, which also turns off the GPS prompt in
     * onResume.
     */
    private LocationHelper locationHelper;
    private CustomDialog gpsDialog;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_set_wifi_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setWifiView = (SetWifiView) view.findViewById(R.id.view_set_wifi);
        setWifiView.setOnSetWifiClickListener(new SetWifiView.OnSetWifiClickListener() {

            @Override
            public void onSsidIconClick(View v) {
                // 启动系统WiFi页面，返回时刷新SSID名称
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Request code 1. onActivityResult ignores the code and result and always rereads
                // the SSID, so returning from settings shows the newly joined network.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onPasswordChanged(View v, Editable editable) {

            }
        });

        nextButton = (Button) view.findViewById(R.id.btn_next_step);
        nextButton.setText(R.string.lock_add_wifi_button);
        nextButton.setOnClickListener(this);
        TextView tips = (TextView) view.findViewById(R.id.tv_wifi_hint1);
        tips.setText(ResourceUtils.getString(R.string.lock_add_wifi_hint1));

        AddDevSetView asvSetCount = (AddDevSetView) view.findViewById(R.id.asv_wifi_set_count);
        asvSetCount.setVisibility(View.VISIBLE);
        asvSetCount.updateSteps(2, 2);
        asvSetCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the step view acts like the back button.
                hostActivity.onBackPressed();
            }
        });

        TipsIndexView tipsIndexView = (TipsIndexView) view.findViewById(R.id.tiv_wifi_tips);
        tipsIndexView.setUpTips(ResourceUtils.getStringArray(R.array.device_blue_lock_add_wifi_tips));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next_step) {
            // Reads both fields at click time; the checks that follow are in sendWifiConfig.
            sendWifiConfig(setWifiView.getSSID(), setWifiView.getPwd());
        }
    }

    /**
     * onSendSuccess and onSendFailure both only hide the loading dialog and change no other state.
     */
    public void onSendSuccess() {
        hideLoadingDialog();
    }

    public void onSendFailure() {
        hideLoadingDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here because it needs hostActivity, which onAttach sets.
        loadingDialog = new LoadingDialog(hostActivity);

        refreshSsid();

        initLocationHelper();

        // Shows the Wi-Fi dialog on first display if the phone is not on Wi-Fi; onResume checks
        // again each time the page returns.
        checkWifiAndShow();
    }

    private void sendWifiConfig(String ssid, String pwd) {
        //如果没连接wifi，不能进行下步操作
        boolean isWifiConnect = isWifiConnected();
        // Checks run in order: Wi-Fi connection first, then a non-empty SSID. Each failure shows a
        // toast and returns before anything is saved or sent. An empty password is accepted.
        if (!isWifiConnect) {
            ToastUtil.showShort(hostActivity, R.string.start_notice_msg_open_wifi);
            return;
        }

        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.showShort(hostActivity, R.string.add_dev_toast_ssidorpwd_empty);
            return;
        }

        // Credentials are stored before the write starts, so they stay saved even if sending later
        // fails.
        saveWifiInfo(ssid, pwd);

        loadingDialog.show(getResources().getString(R.string.data_sending));
        host.getHelper().writeWifiInfo(ssid, pwd);
    }

    private void saveWifiInfo(String ssid, String pwd) {
        // TextUtils.isEmpty is true for null too, so a null password is stored as an empty string.
        if (TextUtils.isEmpty(pwd)) {
            pwd = "";
        }
        WifiConfigBean wifi = new WifiConfigBean();
        wifi.setSsid(ssid);
        wifi.setPassword(pwd);
        DeviceSnChecker.setSettings(wifi);
    }

    private void hideLoadingDialog() {
        // Does nothing when the dialog was never created or is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must both implement AddBlueLockHelper.HelperProvider and extend BaseActivity, or
        // these casts throw ClassCastException. Both onAttach overloads assign the same values, so
        // running both is harmless.
        host = (AddBlueLockHelper.HelperProvider) context;

        hostActivity = (BaseActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        host = (AddBlueLockHelper.HelperProvider) activity;

        hostActivity = (BaseActivity) activity;
    }

    private void refreshSsid() {
        // 刷新SSID
        String ssid = NetworkUtils.getSsid(hostActivity);
        setWifiView.setSSID(ssid);
    }

    private void initLocationHelper() {
        // On versions below Android 8.0 no LocationHelper exists, so no location callbacks arrive
        // and the GPS dialog never appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            locationHelper = new LocationHelper(hostActivity);
            locationHelper.setCallback(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        refreshSsid();
    }

    // <editor-fold desc="处理手机网络连接改变，自动更新页面">
    private boolean isWifiConnected() {
        return NetworkUtils.isWifiConnected(hostActivity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so network changes are tracked only while
        // the page is in the foreground; each resume builds a new receiver.
        registerWifiReceiver();
        if (isWifiConnected()) {
            dismissWifiDialog();
        } else if (locationHelper != null && !locationHelper.isGpsEnabled(hostActivity)) {
            showGpsDialog();
        }
    }

    @Override
    public void onLocationStatusChanged(boolean enabled) {
        if (enabled) {
            refreshSsid();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops location callbacks before the view is torn down, since onLocationStatusChanged
        // writes into setWifiView.
        if (locationHelper != null) {
            locationHelper.stop();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterWifiReceiver();
    }

    private void registerWifiReceiver() {
        wifiReceiver = new WifiStateReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        hostActivity.registerReceiver(wifiReceiver, filter);
    }

    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            // Unregisters the receiver created by the most recent onResume.
            hostActivity.unregisterReceiver(wifiReceiver);
        }
    }

    private void onWifiStateChanged(boolean isConnected) {
        if (isConnected) {
            dismissWifiDialog();
        } else {
            showWifiDialog();
        }
    }

    private void showWifiDialog() {
        // The dialog is created once and reused; showing is skipped while it is already visible,
        // so repeated disconnect broadcasts do not open it twice.
        if (wifiDialogFragment == null) {
            wifiDialogFragment = new AddWifiDialog();
        }

        if (!wifiDialogFragment.isVisible()) {
            wifiDialogFragment.showDialog(getParentFragmentManager(), "showWifiDialog");
        }
    }

    private void dismissWifiDialog() {
        if (wifiDialogFragment != null && wifiDialogFragment.isVisible()) {
            wifiDialogFragment.dismiss();
        }
    }

    private void showGpsDialog() {
        if (gpsDialog == null) {
            // Built once. The left button only closes the dialog; the right button closes it and
            // opens the system location settings. It is not cancelable, so the user must tap a
            // button.
            gpsDialog = DeviceDialogs.createLocationDialog(ResourceUtils.getString(R.string.lock_add_wifi_gps_dialog),
                    hostActivity, new CustomDialog.DialogCallback() {
                        @Override
                        public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog gpsDialog) {
                            switch (buttonType) {
                                case leftButton:
                                    gpsDialog.cancel();
                                    break;
                                case rightButton:
                                    gpsDialog.cancel();
                                    Intent toGPS = new Intent();
                                    toGPS.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(toGPS);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            gpsDialog.setCancelable(false);
        }

        // Skipped while already showing, so repeated onResume calls do not stack dialogs.
        if (!gpsDialog.isShowing()) {
            gpsDialog.show();
        }
    }

    private void checkWifiAndShow() {
        if (!isWifiConnected()) {
            showWifiDialog();
        }
    }
    // </editor-fold>

    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Connectivity is queried again through NetworkUtils rather than read from the intent,
            // then logged and passed to onWifiStateChanged.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                boolean isWifiConnected = isWifiConnected();
                SpLogger.logInfo(TAG, "on wifi change :" + isWifiConnected);

                onWifiStateChanged(isWifiConnected);
            }
        }
    }
}
