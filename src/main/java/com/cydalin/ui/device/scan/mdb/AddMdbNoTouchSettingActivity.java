/*
 * Collects an SSID and password, stores them through DeviceSnChecker.setSettings and opens the QR
 * screen, finishing itself when that screen returns RESULT_OK. The SSID field is filled from the
 * current network when the views are bound, when GPS is switched on, and from Wi-Fi connection
 * broadcasts. On each resume it prompts for Wi-Fi if there is no Wi-Fi connection, or for location
 * if GPS is off. The Wi-Fi receiver is registered in bindViews and unregistered in onDestroy,
 * where the location monitor is also stopped. The next-step button requires an SSID and asks for
 * confirmation before accepting an empty password.
 */
package com.cydalin.ui.device.scan.mdb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.base.BasePresenter;

import com.cydalin.common.util.LocationHelper;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.device.scan.AddWifiDialog;
import com.cydalin.ui.device.scan.DeviceSnChecker;
import com.cydalin.ui.device.view.SetWifiView;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

public class AddMdbNoTouchSettingActivity extends BaseActivity implements View.OnClickListener , LocationHelper.LocationCallback {
    /**
     * Passed when opening the QR screen; onActivityResult only finishes on RESULT_OK under this
     * code.
     */
    private static final int REQUEST_QR_CODE_SCAN = 101;
    private WifiStateReceiver wifiReceiver;
    /**
     * True until the Wi-Fi dialog has been shown once; after that onResume skips the Wi-Fi check,
     * even if still disconnected, and goes straight to the location check.
     */
    private boolean needWifiCheck=true;
    /**
     * The three dialogs are created on first use and reused, and each is shown only when not
     * already visible.
     */
    private CustomDialog locationDialog;
    private CustomDialog passwordDialog;
    private AddWifiDialog wifiDialog;
    private String deviceId;

    private int categoryId;
    private boolean fromType;

    private SetWifiView wifiView;
    /**
     * Created only on Android O and later; it stays null on older versions, so the GPS check in
     * onResume and the stop in onDestroy are skipped.
     */
    private LocationHelper networkMonitor;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_add_setwifi;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void saveAndOpenQrCode() {
        // Saving must come first, because the QR screen reads these settings back in showQrCode.
        saveWifiConfig(wifiView.getSSID(), wifiView.getPwd());
        AppNavigator.openAddMdbNoTouchQrCode(this , categoryId , fromType , REQUEST_QR_CODE_SCAN);
    }

    private void loadIntentExtras() {
        if (getIntent() != null) {
            fromType = getIntent().getBooleanExtra("from_type", true);
            deviceId = getIntent().getStringExtra("deviceId");
            categoryId = getIntent().getIntExtra("category_id", CategoryType.MDB.id);
        }
    }
    private void initNetworkMonitor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This activity registers as the callback, so onGpsStateChanged refills the SSID when
            // GPS turns on.
            networkMonitor = new LocationHelper(activity);
            networkMonitor.addCallback(this);
        }
    }

    private boolean isDoorbell() {
        return categoryId == CategoryType.Doorbell.id || categoryId == CategoryType.DoorbellYW.id;
    }

    private void fillCurrentSsid() {
        // Several sources call this and the receiver also sets the SSID, so the field holds
        // whichever value arrived last.
        String ssid = NetworkUtils.getCurrentSsid(this);
        wifiView.setSSID(ssid);
    }



    /**
     * Registered in bindViews and paired with unregisterWifiReceiver in onDestroy.
     */
    private void registerWifiReceiver() {
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    private void showLocationDialog() {
        if (locationDialog == null) {
            // The right button opens the system location settings and the left only closes the
            // dialog; onResume checks GPS again on return.
            locationDialog = DeviceDialogs.createLocationDialog(ResourceUtils.getString(R.string.lock_add_wifi_gps_dialog), activity, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog view) {
                    switch (buttontype) {
                        case leftButton:
                            view.cancel();
                            break;
                        case rightButton:
                            view.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            break;
                    }
                }
            });
            // Not cancelable, so the user has to press one of its buttons.
            locationDialog.setCancelable(false);
        }
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    private void showPasswordDialog() {
        if (passwordDialog == null) {
            // Only the right button continues with the empty password; any other button just
            // closes the dialog.
            passwordDialog = DeviceDialogs.createWifiEmptyDialog(this, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog view) {
                    view.cancel();
                    switch (buttontype) {
                        case rightButton:
                            saveAndOpenQrCode();
                            break;
                    }
                }
            });
        }
        if (!passwordDialog.isShowing()) {
            passwordDialog.show();
        }
    }

    private void showWifiDialog() {
        if (wifiDialog == null) {
            wifiDialog = new AddWifiDialog();
        }
        if (!wifiDialog.isVisible()) {
            wifiDialog.showDialog(getSupportFragmentManager(), "showWifiDialog");
        }

        // Cleared even when the dialog was already visible, so the Wi-Fi prompt appears on a
        // single resume only.
        needWifiCheck = false;
    }

    @Override
    public void onGpsStateChanged(boolean opened) {
        // Switching GPS off leaves the current SSID in place.
        if (opened) {
            fillCurrentSsid();
        }
    }

    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            // Reset to null so a second call does nothing.
            wifiReceiver = null;
        }
    }
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelableExtra != null) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    // Only a connected Wi-Fi network updates the screen; it also closes the Wi-Fi
                    // prompt if it is showing.
                    if (isConnected&&networkInfo.getType() == ConnectivityManager.TYPE_WIFI ) {

                        if (wifiDialog != null&&wifiDialog.isVisible()) {
                            wifiDialog.dismiss();
                        }

                        // Uses the network info's extra text as the SSID and falls back to
                        // NetworkUtils.getWifiSsid when it is empty.
                        String ssidName = networkInfo.getExtraInfo();

                        if(TextUtils.isEmpty(ssidName))

                            ssidName = NetworkUtils.getWifiSsid(activity);

                        // Names containing "unknown" are skipped, and surrounding quotes are
                        // removed; for example "\"HomeNet\"" becomes "HomeNet".
                        if(!TextUtils.isEmpty(ssidName)&&!ssidName.contains("unknown")){
                            wifiView.setSSID(ssidName.replace("\"",""));
                        }

                    }
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QR screen returns RESULT_OK after a found device or a successful scan; this screen
        // closes too, and any other result leaves it open for another try.
        if (resultCode == RESULT_OK && requestCode == REQUEST_QR_CODE_SCAN) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                // An empty SSID blocks the next step, while an empty password only asks for
                // confirmation.
                if (TextUtils.isEmpty(wifiView.getSSID())) {
                    showMessage(R.string.add_dev_toast_ssidorpwd_empty);
                    return;
                }
                if (TextUtils.isEmpty(wifiView.getPwd())) {
                    showPasswordDialog();
                }else {
                    saveAndOpenQrCode();
                }
                break;
        }
    }


    private void saveWifiConfig(String ssid, String pwd) {
        // A null password is stored as an empty string, so the QR content never holds a null
        // password.
        if (TextUtils.isEmpty(pwd)) {
            pwd = "";
        }
        WifiConfigBean config = new WifiConfigBean();
        config.setSsid(ssid);
        config.setPassword(pwd);
        // Stored where the QR screen's showQrCode and startDeviceSearch read it.
        DeviceSnChecker.setSettings(config);
    }

    @Override
    protected void onDestroy() {
        unregisterWifiReceiver();
        if (networkMonitor != null) {
            networkMonitor.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Only one prompt per resume: missing Wi-Fi takes priority, and the location dialog
        // appears only when Wi-Fi passes and the monitor exists.
        if (needWifiCheck && !NetworkUtils.isWifiConnected(this)) {
            showWifiDialog();
        } else if (networkMonitor != null && !networkMonitor.isGpsEnabled(this)) {
            showLocationDialog();
        }

        super.onResume();
    }

    @Override
    public void bindViews() {
        loadIntentExtras();
        initNetworkMonitor();

        CustomTitlebar mTitlebar = (CustomTitlebar) findView(R.id.tb_wifi_title);
        mTitlebar.showBackAndTitle(ResourceUtils.getString(R.string.lock_setwifi_title));
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View view) {
                switch (buttontype) {
                    case LeftimgBtn:
                        finish();

                        break;
                }
            }
        });

        wifiView = (SetWifiView) findViewById(R.id.view_set_wifi);

        wifiView.setOnSetWifiClickListener(new SetWifiView.OnSetWifiClickListener() {
            @Override
            public void onSsidIconClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

            @Override
            public void onPasswordChanged(View view, Editable s) {

            }
        });
        ((Button) findView(R.id.btn_next_step)).setOnClickListener(this);

        TextView tvHint1 = (TextView) findView(R.id.tv_wifi_hint1);
        TextView tvHint2 = (TextView) findView(R.id.tv_wifi_hint2);

        // The second hint is visible only in the add-device flow.
        tvHint2.setVisibility(fromType?View.VISIBLE:View.GONE);

        TipsIndexView tipsIndexView = (TipsIndexView) findViewById(R.id.tiv_wifi_tips);
        // Doorbell categories get doorbell wording and tips; every other category gets the MDB
        // texts.
        if (!isDoorbell()) {
            tvHint1.setText(ResourceUtils.getFormattedString(R.string.mdb_add_setting_wifi_hint1, ResourceUtils.getString(R.string.mdb_add_setting_type_mdb)));
            tvHint2.setText(ResourceUtils.getString(R.string.mdb_add_setting_wifi_hint2));
            tipsIndexView.setUpTips(ResourceUtils.getStringArray(R.array.device_mdb_add_wifi_tips));
        } else {
            tvHint1.setText(ResourceUtils.getFormattedString(R.string.mdb_add_setting_wifi_hint1, ResourceUtils.getString(R.string.mdb_add_setting_type_doorbell)));
            tvHint2.setText(ResourceUtils.getString(R.string.mdb_add_setting_wifi_hint2));
            tipsIndexView.setUpTips(ResourceUtils.getStringArray(R.array.device_doorbell_add_wifi_tips));

        }

        // Fills the SSID once now; the receiver registered next keeps it updated on later
        // connections.
        fillCurrentSsid();
        registerWifiReceiver();

        if (!TextUtils.isEmpty(deviceId)) {
            DeviceCenter dCenter = DeviceCenter.getInstance();
            DeviceBase dev = dCenter.getDevice(deviceId);

            if (dev instanceof NativeMdbIpc) {
                NativeMdbIpc mdb = (NativeMdbIpc) dev;

            }
        }

    }
}
