/*
 * Help screen for a failed device add. It shows a tip about a wrong home WiFi password, with a
 * clickable "点击这里" span handled by WifiLinkSpan. showPasswordDialog lazily builds one
 * WifiPasswordDialog and fills it with the phone's current WiFi SSID. saveWifiSetting stores an
 * SSID and password pair through SettingsManager. Returning from request 2001 rereads the SSID and
 * pushes it into the dialog if the dialog exists.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.settings.SettingsManager;
import com.cydalin.business.settings.bean.SsidSettingBean;
import com.cydalin.common.utils.NetworkUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.common.view.WifiPasswordDialog;
import com.cydalin.ehouse.R;

/**
 * 添加设备 帮助界面
 */
public class AddDeviceHelpActivity extends BaseActivity {

	private TextView tipText;
	private CustomTitlebar titleBar;

	private String ssid;

	WifiPasswordDialog wifiPasswordDialog;

	private void initData2() {
	}

	private void initTipSpan() {
		// The span covers the whole link text, from 0 to its length, and is appended between the
		// two plain parts of the tip.
		SpannableString spanString = new SpannableString("点击这里");
		spanString
				.setSpan(new WifiLinkSpan(this), 0, "点击这里".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tipText.setText("家庭WiFi密码输入错误，");
		tipText.append(spanString);
		tipText.append("重新输入密码后重试");

		// 设置事件分发器
		tipText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * The dialog and its callback are created once and reused; the SSID is reread on every show so
	 * it follows the network the phone is on now.
	 */
	final void showPasswordDialog() {
		if (wifiPasswordDialog == null) {
			wifiPasswordDialog = new WifiPasswordDialog(this);
			wifiPasswordDialog.setCallback(new WifiPasswordDialogCallback(this));
		} // 输入wifi密码

		ssid = readCurrentSsid();
		wifiPasswordDialog.setSsid(ssid);

		wifiPasswordDialog.show(); // 显示wifi密码输入框
	}

	/**
	 * An empty or null SSID only shows a toast and saves nothing; the password is not checked, so
	 * an empty password is saved as given.
	 */
	final void saveWifiSetting(String ssd, String password) {
		// 检查SSID是否为空
		if (TextUtils.isEmpty(ssd)) {
			Toast.makeText(this, getResources().getString(R.string.input_family_wifi),
					Toast.LENGTH_SHORT).show();
		}
		else {
			SsidSettingBean ssidSettingBeanownSsid = new SsidSettingBean();
			ssidSettingBeanownSsid.setSsid(ssd);
			ssidSettingBeanownSsid.setPassword(password);
			SettingsManager.getInstance().saveSsidSetting(ssidSettingBeanownSsid);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_add_device_help;
	}

	@Override
	public void initView() {
		tipText = (TextView) findViewById(R.id.add_device_help_tip1);
		initTipSpan();

		titleBar = (CustomTitlebar) findViewById(R.id.add_device_help_titleBar);
		titleBar.showBackAndTitle("返回", "帮助");
		titleBar.setButtonOnClickCallback(new TitleBarClickListener(this));
		titleBar.setRightTxtColor(this.getResources().getColor(R.color.wsy_blue));
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData2();
	}

	/**
	 * The dialog's SSID is updated only when showPasswordDialog has already created the dialog.
	 */
	public void updateSsid(String ssid) {
		this.ssid = ssid;
		if (wifiPasswordDialog != null) {
			wifiPasswordDialog.setSsid(ssid);
		}
	}

	// 获取设备当前wifi网络名
	public String readCurrentSsid() {
		return NetworkUtils.getWifiSsid(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2001:
				ssid = readCurrentSsid();
				updateSsid(ssid);
				break;
			}
		}

		// This block runs for any result code, so a cancelled return from request 2001 also
		// refreshes the SSID.
		if (requestCode == 2001) {
			ssid = readCurrentSsid();
			updateSsid(ssid);
		}
	}

}
