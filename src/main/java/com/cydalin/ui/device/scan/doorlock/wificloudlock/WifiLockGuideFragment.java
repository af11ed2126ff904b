/*
 * Collects the home Wi-Fi name and password for a Wi-Fi door lock, then sends the user to the
 * system Wi-Fi settings to join the lock's own hotspot before the next add step. The credentials
 * are stored through DeviceSnChecker.setSettings each time the hotspot tips dialog opens. The flag
 * waitingForWifiSettings is set when the user confirms that dialog. It switches onResume and the
 * network-state receiver from displaying the current SSID to checking for an SSID starting with
 * "SMLOCK_"; a match replaces this fragment with WifiCloudLockAddFragment. The receiver is
 * registered in onResume and unregistered in onPause, so it only reacts while the fragment is
 * resumed.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseFragment;
import app.base.BasePresenter;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.LocationHelper;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.device.scan.AddWifiDialog;
import com.cydalin.ui.device.scan.DeviceSnChecker;
import com.cydalin.ui.device.view.AddDevSetView;
import com.cydalin.ui.device.view.SetWifiView;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * Wifi门锁配网向导
 */

public class WifiLockGuideFragment extends BaseFragment implements View.OnClickListener, LocationHelper.LocationCallback {
    private BaseActivity hostActivity;
    private CustomTitlebar titleBar;
    private SetWifiView wifiView;
    private Button nextButton;
    private WifiStateReceiver wifiReceiver;
    /**
     * True until showWifiDialog first runs, so onResume opens the Wi-Fi picker automatically at
     * most once per fragment instance.
     */
    private boolean showWifiDialogOnResume = true;
    private AddWifiDialog wifiScanDialog;
    private CustomDialog noPasswordDialog;
    private CustomDialog gpsDialog;
    /**
     * Built lazily in showApTips and then reused; the receiver dismisses it once the lock hotspot
     * is joined.
     */
    private CustomDialog apTipsDialog = null;
    /**
     * Set only by the OK button of the hotspot tips dialog and cleared only by the receiver when
     * it sees an "SMLOCK_" SSID; while set, resumes and Wi-Fi connections are checked against that
     * prefix instead of updating the displayed SSID.
     */
    private boolean waitingForWifiSettings = false;
    /**
     * Created only on Android O and later, so it stays null on older systems; onDestroy checks for
     * that.
     */
    private LocationHelper locationHelper;

    private void initTitleBar() {
        // Assumes the host is AddWifiCloudLockActivity; any other host makes this cast throw. The
        // title bar belongs to the activity layout, so it is looked up once and cached.
        AddWifiCloudLockActivity activity = (AddWifiCloudLockActivity) getActivity();
        if(titleBar == null){
            titleBar = activity.findViewById(R.id.title_bar);
        }
        titleBar.showBackAndTitle(ResourceUtils.getString(R.string.lock_add_wifi_lock_title2));
    }

    private void showNextFragment() {
        WifiCloudLockAddFragment fragment = new WifiCloudLockAddFragment();
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        // Added to the back stack so that Back returns to this guide. commitAllowingStateLoss lets
        // the commit go through even when the host state was already saved, where commit would
        // throw.
        ft.addToBackStack((String) null);
        ft.replace(R.id.fragment_container, fragment);
        ft.commitAllowingStateLoss();
    }

    private void showGpsDialog() {
        if(gpsDialog == null){
            // Built once and reused. The left button closes the dialog and pops this fragment off
            // the parent back stack; the right button opens the system location settings.
            gpsDialog = DeviceDialogs.createLocationDialog(ResourceUtils.getString(R.string.lock_add_wifi_gps_dialog), hostActivity, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialogs) {
                    switch (buttonType) {
                        case leftButton:
                            dialogs.cancel();
                            WifiLockGuideFragment.this.getParentFragmentManager().popBackStack();
                            break;
                        case rightButton:
                            dialogs.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            WifiLockGuideFragment.this.startActivity(intent);
                            break;
                    }
                }
            });
            // Not cancelable, so the user must pick one of the two buttons.
            gpsDialog.setCancelable(false);
        }
        // The isShowing guard keeps repeated location callbacks from reopening an already visible
        // dialog.
        if(!gpsDialog.isShowing()){
            gpsDialog.show();
        }
    }

    private void showNoPasswordDialog() {
        if(noPasswordDialog == null){
            noPasswordDialog = DeviceDialogs.createWifiEmptyDialog(hostActivity, new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialogs) {
                    // Every button closes the dialog; only the right one goes on to the hotspot
                    // tips, so the user can go back and type a password.
                    dialogs.cancel();
                    switch (buttonType) {
                        case rightButton:
                            showApTips();
                            break;
                    }
                }
            });
        }
        if(!noPasswordDialog.isShowing()){
            noPasswordDialog.show();
        }
    }

    private void showWifiDialog() {
        if(wifiScanDialog == null){
            wifiScanDialog = new AddWifiDialog();
        }
        if(!wifiScanDialog.isVisible()){
            wifiScanDialog.show(getParentFragmentManager(), "showWifiDialog");
        }
        // Cleared even when the dialog was already visible, which stops later resumes from opening
        // it again.
        showWifiDialogOnResume = false;
    }

    private void showSsid(String ssid){
        wifiView.setSSID(ssid);
    }

    private void registerWifiReceiver() {
        // Each call creates a fresh receiver; onPause relies on the field to unregister the one
        // registered last.
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// 网络状态变化的广播
        hostActivity.registerReceiver(wifiReceiver, filter);
    }

    private void unregisterWifiReceiver() {
        // The null check lets onPause run safely when no receiver was registered, and clearing the
        // field keeps a second pause from unregistering twice.
        if (wifiReceiver != null) {
            hostActivity.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    private void initLocationHelper() {
        // Location is only checked on Android O and later; older systems skip both the helper and
        // the GPS dialog.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            locationHelper = new LocationHelper(hostActivity);
            locationHelper.setCallback(this);
            if(!locationHelper.isLocationEnabled(hostActivity)){
                showGpsDialog();
            }
        }
    }

    @Override
    public void onLocationCheck(boolean isOpen) {
        // When location is on, the displayed SSID is refreshed and any open GPS dialog is closed;
        // otherwise the dialog is shown again.
        if(isOpen){
            showSsid(NetworkUtils.getCurrentSsid(hostActivity));
            if(gpsDialog != null && gpsDialog.isShowing()){
                gpsDialog.cancel();
            }
        }else{
            showGpsDialog();
        }
    }

    /**
     * Acts only on NETWORK_STATE_CHANGED broadcasts whose network info is CONNECTED and of type
     * Wi-Fi; other states and network types are ignored.
     */
    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // 获取连接网络的信息
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    // 获取连接网络的状态
                    NetworkInfo.State state = networkInfo.getState();
                    // 判断是否连接上网络
                    if (NetworkInfo.State.CONNECTED == state && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // A Wi-Fi connection makes the picker dialog pointless, so it is closed
                        // here.
                        if(wifiScanDialog != null && wifiScanDialog.isVisible()){
                            wifiScanDialog.dismiss();
                        }
                        // The extra info of the NetworkInfo is tried first, and
                        // NetworkUtils.getRawSsid is used when it is empty.
                        String ssid = networkInfo.getExtraInfo();
                        if(TextUtils.isEmpty(ssid)){
                            ssid = NetworkUtils.getRawSsid(hostActivity);
                        }
                        //拿到的是unknown ssid时保持原样，否则去掉双引号
                        if(!TextUtils.isEmpty(ssid) && !ssid.contains("unknown")){
                            // For example "\"SMLOCK_A1\"" becomes SMLOCK_A1, which the prefix
                            // check below needs in order to match.
                            ssid = ssid.replace("\"", "");
                        }
                        SpLogger.logDebug("WifiLockGuide", "on network connect changed = " + ssid);
                        // While waiting, a joined "SMLOCK_" network ends the wait and moves to the
                        // next fragment; any other network reopens the hotspot tips.
                        if(waitingForWifiSettings){
                            if(ssid.startsWith("SMLOCK_")){
                                waitingForWifiSettings = false;
                                if(apTipsDialog != null){
                                    apTipsDialog.dismiss();
                                }
                                showNextFragment();
                            }else{
                                showApTips();
                            }
                        }else{
                            // Outside the hotspot step, the newly joined home network is just
                            // shown in the Wi-Fi field.
                            showSsid(ssid);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the field makes a later showGpsDialog build a new dialog instead of reusing one
        // tied to this instance.
        gpsDialog = null;
        if(locationHelper != null){
            locationHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pairs with the registration at the end of onResume, so broadcasts are not handled while
        // paused.
        unregisterWifiReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The picker opens only if it has not been shown yet and no Wi-Fi is connected.
        if (showWifiDialogOnResume && !NetworkUtils.isWifiConnected(hostActivity)) {
            showWifiDialog();
        }
        if(!waitingForWifiSettings){//提醒用户连接的是用户的wifi
            showSsid(NetworkUtils.getCurrentSsid(hostActivity));
        }else{//已经在配网界面，且提示了用户连接AP热点，检查下热点是否已经连接
            String ssid = NetworkUtils.getCurrentSsid(hostActivity);
            // Coming back from settings without a joined "SMLOCK_" network, or with no SSID at
            // all, reopens the hotspot tips; a matching SSID is left for the receiver to move on.
            if(ssid == null || !ssid.startsWith("SMLOCK_")){
                showApTips();
            }
        }
        registerWifiReceiver();
    }


    @Override
    public void onClick(View v) {
        // An empty SSID stops with a toast; an empty password first asks for confirmation;
        // otherwise the hotspot tips open directly.
        int clickId = v.getId();
        switch (clickId) {
            case R.id.btn_next_step:
                if (TextUtils.isEmpty(wifiView.getSSID())) {
                    hostActivity.showToast(R.string.add_dev_toast_ssidorpwd_empty);
                    return;
                }
                if (TextUtils.isEmpty(wifiView.getPwd())) {
                    showNoPasswordDialog();
                } else {
                    showApTips();
                }
                break;
        }
    }

    /**
     * 引导连接ap热点
     */
    private void showApTips() {
        //保存刚输入的wifi帐号信息
        saveWifiCredentials(wifiView.getSSID(), wifiView.getPwd());
        // Built once. Only the OK button sets the wait flag and opens the Wi-Fi settings; the
        // cancel button has no action in the callback. The credentials saved just before run on
        // every call, so the most recent input overwrites any earlier values.
        if(apTipsDialog == null){
            apTipsDialog = new CustomDialog(hostActivity);
            apTipsDialog.setTitle(R.string.common_dialog_title);
            apTipsDialog.setContent(R.string.lock_add_wifi_connect_dev_ap_tips);
            apTipsDialog.setBottomButtonsVisible(true);
            apTipsDialog.setButtonTextRes(R.string.btn_cancle,
                    R.string.str_gobal_ok
            );
            apTipsDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialogs) {
                    switch (buttonType) {
                        case rightButton://跳转到wifi配置界面
                            waitingForWifiSettings = true;
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            dialogs.dismiss();
                            break;
                    }
                }
            });
        }
        // Shown without an isShowing check, unlike the other dialogs here.
        apTipsDialog.show();
    }

    private void saveWifiCredentials(String ssid, String password){
        // A null password is stored as an empty string; the SSID is stored as given.
        if(TextUtils.isEmpty(password)){
            password = "";
        }
        WifiConfigBean config = new WifiConfigBean();
        config.setSsid(ssid);
        config.setPassword(password);
        DeviceSnChecker.setSettings(config);
    }

    public void initViews(View view) {
        initTitleBar();
        TipsIndexView indexView = view.findViewById(R.id.tiv_wifi_tips);
        indexView.setUpTips(ResourceUtils.getStringArray(R.array.device_lock_add_wifi_tips));
        TextView tvHint1 = view.findViewById(R.id.tv_wifi_hint1);
        TextView tvHint2 = view.findViewById(R.id.tv_wifi_hint2);
        tvHint1.setText(ResourceUtils.getString(R.string.lock_add_wifi_hint1));
        tvHint2.setText(ResourceUtils.getString(R.string.lock_add_wifi_hint2));
        AddDevSetView addDevSetView = view.findViewById(R.id.asv_wifi_set_count);
        addDevSetView.setVisibility(View.VISIBLE);
        addDevSetView.updateSteps(3, 3);//配网步骤
        // Tapping the step indicator pops this fragment and returns to the previous step.
        addDevSetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentFragmentManager().popBackStack();
            }
        });
        wifiView = view.findViewById(R.id.view_set_wifi);
        wifiView.setOnSetWifiClickListener(new SetWifiView.OnSetWifiClickListener() {
            @Override
            public void onSsidIconClick(View view) {
                // Opens the Wi-Fi settings without setting waitingForWifiSettings, so returning
                // only refreshes the displayed SSID.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

            @Override
            public void onPasswordChanged(View view, Editable s) {

            }
        });
        nextButton = (Button) view.findViewById(R.id.btn_next_step);
        nextButton.setOnClickListener(this);
        nextButton.setText(ResourceUtils.getString(R.string.add_dev_next_step));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // hostActivity is set here, before onViewCreated and onResume, which all use it; the host
        // must be a BaseActivity.
        hostActivity = (BaseActivity) getActivity();
        return inflater.inflate(R.layout.view_set_wifi_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs after initViews because the location callback writes the SSID into wifiView.
        initLocationHelper();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // For request 1101, an empty result array shows an error toast and closes the host;
            // any non-empty result registers the Wi-Fi receiver.
            case 1101:
                if (grantResults.length < 1) {
                    hostActivity.showToast(R.string.lock_add_wifi_permissions_err);
                    hostActivity.finish();
                }else{
                    registerWifiReceiver();
                }
                break;
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
