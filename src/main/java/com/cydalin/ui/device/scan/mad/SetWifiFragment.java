/*
 * Collects the Wi-Fi network the camera should join, saves the SSID and password through
 * DeviceSnChecker, and then moves a ManuallyQrCodeAddActivity host to its next step. The SSID
 * field is refilled from the phone's current Wi-Fi in three cases: when the view is created, on
 * Wi-Fi STATE_CHANGE broadcasts received while the fragment is resumed, and after the user returns
 * from the system Wi-Fi settings. onResume registers the receiver and checks that Wi-Fi is
 * enabled, showing AddWifiDialog when it is off and dismissing it when it is on. onPause
 * unregisters the receiver. An empty password must be confirmed in a dialog before anything is
 * saved.
 */
package com.cydalin.ui.device.scan.mad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.device.scan.AddWifiDialog;
import com.cydalin.ui.device.scan.DeviceSnChecker;
import com.cydalin.ui.device.view.SetWifiView;
import com.cydalin.ui.view.CustomDialog;

public class SetWifiFragment extends BaseFragment {

    private Button btnNext;
    private SetWifiView svwWifiView;
    private CustomDialog passwordDialog;
    private AddWifiDialog wifiDialog;

    /**
     * Created again on each resume and kept so that onPause can unregister the same instance.
     */
    private WifiStateReceiver wifiStateReceiver;

    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only Wi-Fi network state changes refresh the SSID. The filter already limits
            // broadcasts to this action.
            if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
                refreshSsid();
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistering before the base onPause ensures that no broadcast reaches the fragment
        // after it stops being resumed.
        unregisterWifiReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerWifiReceiver();

        checkLocationForWifi();
    }

    public void registerWifiReceiver() {
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        // Registered on the host activity, so it must be unregistered through the same activity.
        getActivity().registerReceiver(wifiStateReceiver, filter);
    }

    public void unregisterWifiReceiver() {
        // Stays null until the first onResume, which keeps an early pause from unregistering a
        // receiver that was never registered.
        if (wifiStateReceiver != null) {
            getActivity().unregisterReceiver(wifiStateReceiver);
        }
    }

    private void checkLocationForWifi() {
        boolean wifiEnable = NetworkUtils.isWifiEnabled(getActivity());
        // When Wi-Fi is on, an existing wifiDialog gets dismiss(). When Wi-Fi is off, showWifiDialog is
        // called.
        if (wifiEnable) {
            if (wifiDialog != null) {
                wifiDialog.dismiss();
            }
        } else {
            showWifiDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_set_wifi_layout, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        TextView textView = (TextView) v.findViewById(R.id.tv_wifi_hint1);
        textView.setText(R.string.add_dev_input_net_info);
        textView = (TextView) v.findViewById(R.id.tv_wifi_hint2);
        textView.setText(R.string.add_dev_input_net_info_tips);

        btnNext = (Button) v.findViewById(R.id.btn_next_step);
        btnNext.setText(R.string.add_dev_next_step);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: an empty SSID shows a toast and stops; an empty
                // password asks for confirmation; otherwise the values are saved at once.
                if(TextUtils.isEmpty(svwWifiView.getSSID())){
                    ToastUtil.showShort(getActivity(), R.string.add_dev_toast_ssidorpwd_empty);
                }else if(TextUtils.isEmpty(svwWifiView.getPwd())){
                    showPasswordWarning();
                }else{
                    saveWifiAndFinish();
                }
            }
        });

        svwWifiView = (SetWifiView) v.findViewById(R.id.view_set_wifi);
        svwWifiView.setOnSetWifiClickListener(new SetWifiView.OnSetWifiClickListener() {
            @Override
            public void onSsidIconClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Request code 2001 must match the check in onActivityResult(int, int, Intent).
                startActivityForResult(intent, 2001);
            }

            @Override
            public void onPasswordChanged(View v, Editable s) {

            }
        });

        // Fills the SSID field when the view is first shown, before any broadcast or settings
        // result arrives.
        refreshSsid();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 2001){
            refreshSsid();
        }
    }


    private void saveWifiAndFinish() {
        saveWifiSettings(svwWifiView.getSSID(), svwWifiView.getPwd());
        // With any other host, the settings are still saved but the flow does not advance.
        if(getActivity() instanceof ManuallyQrCodeAddActivity) {
            ((ManuallyQrCodeAddActivity)getActivity()).nextStep();
        }
    }

    private void saveWifiSettings(String ssid, String password) {
        // A null password is stored as an empty string, so the saved bean never holds null for it.
        String pwd = TextUtils.isEmpty(password) ? "" : password;

        WifiConfigBean wifiInfo = new WifiConfigBean();
        wifiInfo.setSsid(ssid);
        wifiInfo.setPassword(pwd);

        DeviceSnChecker.setSettings(wifiInfo);
    }

    private void refreshSsid() {
        String ssid = NetworkUtils.getWifiSsid(getActivity());
        svwWifiView.setSSID(ssid);
    }

    private void showPasswordWarning() {
        // Created on first use and reused, so repeated taps share one dialog.
        if (passwordDialog == null) {
            passwordDialog = DeviceDialogs.createWifiEmptyDialog((Context) getActivity(), new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                    // Any button closes the dialog. Only the right button saves the settings and
                    // advances.
                    dialog.cancel();
                    switch (type) {
                        case rightButton:
                            saveWifiAndFinish();
                            break;
                    }
                }
            });
        }

        // Keeps the same dialog from being shown twice at once.
        if (!passwordDialog.isShowing()) {
            passwordDialog.show();
        }
    }

    private void showWifiDialog() {
        // Created once and reused, so the visibility check below applies to the same fragment
        // instance across resumes.
        if (wifiDialog == null) {
            wifiDialog = new AddWifiDialog();
        }
        // If isVisible() is true, the dialog is not shown again.
        if (wifiDialog.isVisible()) {
            return;
        }
        // Shown through the parent fragment manager under the tag "showWifiDialog".
        wifiDialog.show(getParentFragmentManager(), "showWifiDialog");
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
