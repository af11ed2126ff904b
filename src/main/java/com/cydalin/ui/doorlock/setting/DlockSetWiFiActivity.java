/*
 * Lets the user send Wi-Fi credentials to a door lock over Bluetooth. bindViews sets up the title
 * bar, the SetWifiView and the tips, then loadDoorFromIntent finds the lock from the "deviceId"
 * extra. It then registers a receiver that refills the SSID field whenever the phone joins a Wi-Fi
 * network, and fills the field once right away. Saving copies the SSID and password into fields,
 * asks the user to confirm when Bluetooth is down, then connects through
 * BluetoothLockConnectHelper and sends them. A 200 reply shows success and closes the screen, and
 * onDestroy unregisters the receiver.
 */
package com.cydalin.ui.doorlock.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.scan.DeviceSnChecker;
import com.cydalin.ui.device.view.SetWifiView;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;
import com.cydalin.ui.base.DoorLockPresenterContract;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;

/**
 * 设置门锁的Wifi
 */
public class DlockSetWiFiActivity extends PresenterActivity {

	private CustomTitlebar titleBar2;

	private SetWifiView wifiView;

	/**
	 * Set by loadDoorFromIntent; the screen finishes when the "deviceId" extra does not name a
	 * DoorLockV4.
	 */
	private DoorLockV4 door;

	private WifiStateReceiver wifiReceiver;

	/**
	 * Copied from the view on each save and read later inside the Bluetooth callback, so the
	 * values sent are the ones present when Save was tapped.
	 */
	private String ssid;
	private String password;
	/**
	 * Stays 1 unless the "from_type" extra gives another value; only 1 opens the lock settings
	 * after a successful save.
	 */
	private int fromType = 1;

	@Override
	protected DoorLockPresenterContract createPresenter() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_doorlock_setwifi;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void bindViews() {
		titleBar2 = (CustomTitlebar) findView(R.id.tb_wifi_title);
		titleBar2.showBackTitleAndRightText(ResourceUtils.getString(R.string.lock_setwifi_title), ResourceUtils.getString(R.string.str_gobal_save));
		titleBar2.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
				// The right text button is Save; any other button, including back, closes the
				// screen.
				if (type == CustomTitlebar.ButtonType.RighttvBtn) {
					submitWifiConfig();
				} else {
					finish();
				}
			}
		});

		wifiView = findViewById(R.id.view_set_wifi);
		wifiView.setOnSetWifiClickListener(new SetWifiView.OnSetWifiClickListener() {

			@Override
			public void onSsidIconClick(View v) {
				// Opens the system Wi-Fi settings; if the phone joins a network there,
				// WifiStateReceiver puts that network's SSID into the field.
				Intent wifiSetIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				DlockSetWiFiActivity.this.startActivityForResult(wifiSetIntent, 1111);
			}

			@Override
			public void onPasswordChanged(View v, Editable s) {

			}
		});

		TipsIndexView tipsView = (TipsIndexView) findViewById(R.id.layout_tips_content);
		tipsView.setUpTips(ResourceUtils.getStringArray(R.array.lock_setwifi_hint));

		// Runs last because fillCurrentSsid writes into wifiView, which is bound above.
		loadDoorFromIntent();
	}

	private void submitWifiConfig() {
		ssid = wifiView.getSSID();
		// Only the SSID is required; an empty password is sent as it is.
		if (TextUtils.isEmpty(ssid)) {
			showToast(R.string.add_dev_toast_ssidorpwd_empty);
			return;
		}
		password = wifiView.getPwd();

		// Without a Bluetooth link the user confirms in a dialog first, and its right button leads
		// to the same sendWifiConfig.
		if (!door.isBLEConnected()) {
			showBleHintDialog();
		} else {
			sendWifiConfig();
		}

	}

	private void loadDoorFromIntent() {
		Intent intent = this.getIntent();
		if (intent == null) {
			return;
		}

		String deviceId = intent.getStringExtra("deviceId");
		DeviceBase dev = DeviceCenter.getInstance().getDevice(deviceId);
		if (dev instanceof DoorLockV4) {
			door = (DoorLockV4) dev;
		} else {
			finish();
			return;
		}

		// For example, from_type 2 means the screen only finishes after success, with no
		// navigation.
		fromType = intent.getIntExtra("from_type", 1);

		// Registered only once a lock is found; unregisterWifiReceiver checks for null, so
		// onDestroy works either way.
		registerWifiReceiver();
		fillCurrentSsid();
	}

	private void fillCurrentSsid() {
		String currentSSID = NetworkUtils.getWifiSsid(this);
		wifiView.setSSID(currentSSID);
	}

	private void registerWifiReceiver() {
		wifiReceiver = new WifiStateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, intentFilter);
	}

	private void sendWifiConfig() {
		// The helper is a singleton, so this listener replaces any listener set before it. It is
		// set before connect so it is in place when the helper reports the link state. Only an
		// open link (isOpen true) starts sending; a false report shows nothing and sends nothing.
		BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {

			@Override
			public void onToggled(boolean isOpen) {
				if (isOpen) {
					showLoading(ResourceUtils.getString(R.string.lock_setwifi_loading));
					WifiConfigBean configBean = new WifiConfigBean();
					configBean.setSsid(DlockSetWiFiActivity.this.ssid);
					configBean.setPassword(DlockSetWiFiActivity.this.password);
					// The same SSID and password are also handed to DeviceSnChecker before the
					// request goes to the lock.
					DeviceSnChecker.setSettings(configBean);
					door.reqSetWifiConfig(DlockSetWiFiActivity.this.ssid, DlockSetWiFiActivity.this.password, 0, new ResultCallback<Boolean>() {
						@Override
						public void onResultCallback(int code, Boolean data) {
							// Only code 200 counts as success; any other code dismisses the
							// loading, shows the failure toast and leaves the screen open for
							// another try.
							onWifiConfigResult(code == 200);
						}
					});
				}
			}
		});
		BluetoothLockConnectHelper.getInstance().connect(this.activity, door, true);
	}

	private void unregisterWifiReceiver() {
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	private void onWifiConfigResult(boolean success) {
		dismissLoading();
		showToast(success ? R.string.lock_setwifi_suc : R.string.lock_setwifi_fail);
		if (success) {
			if (fromType == 1) {
				// Opens the lock settings for the same device id before this screen finishes.
				AppNavigator.openDoorlockSettings(this, door.id);
			}
			finish();
		}
	}

	private void showBleHintDialog() {
		if (!door.isBLEConnected()) {
			CustomDialog customDialog = DoorLockDialogs.showConnectDialog((Context) this.activity, ResourceUtils.getString(R.string.bluetooth_lock_wifi_hint));
			customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
				@Override
				public void DialogsCallBack(CustomDialog.ButtonType btnType, CustomDialog dialog) {
					switch (btnType) {
						case leftButton:
							dialog.cancel();
							break;
						case rightButton:
							dialog.cancel();
							// Cancels the dialog, then connects and sends the SSID and password
							// stored by submitWifiConfig.
							sendWifiConfig();
							break;
					}
				}
			});
			customDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterWifiReceiver();
		super.onDestroy();
	}

	public class WifiStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					// Only a CONNECTED Wi-Fi network refreshes the field; disconnects and mobile
					// networks leave it unchanged, so a typed SSID is overwritten only when the
					// phone joins a Wi-Fi network.
					if (state == NetworkInfo.State.CONNECTED && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						fillCurrentSsid();
					}
				}
			}
		}
	}

}
