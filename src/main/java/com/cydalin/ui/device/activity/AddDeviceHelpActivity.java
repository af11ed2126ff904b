/*
 * Help screen for adding a device. Its error message carries a tappable link that opens a dialog
 * for the home WiFi name and password. In that dialog, the right button saves the pair through
 * SettingsProvider and the left button closes it. The SSID button opens the system WiFi settings
 * under request code 2001, and on return onActivityResult reads the current SSID into the dialog.
 * Each time the dialog opens, its SSID field is prefilled from NetworkUtils.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.settings.SettingsProvider;
import com.cydalin.business.settings.bean.SsidSettingBean;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SsidDialogButton;
import com.cydalin.ui.view.DialogClickListener;
import com.cydalin.ui.view.DialogData;

public class AddDeviceHelpActivity extends BaseSpotmauActivity {

	private CustomTitlebar titleBar;
	/**
	 * Holds the value returned by getWifiName, the current network SSID, each time the dialog
	 * opens or the WiFi settings screen returns.
	 */
	private String wifiPassword;
	private TextView messageView;
	DialogData helpDialog;

	/**
	 * A null or empty SSID only shows a toast and saves nothing; the password is saved as given,
	 * even when empty.
	 */
	private void saveWifiSettings(String ssid, String password) {
		if (TextUtils.isEmpty(ssid)) {
			Toast.makeText(AddDeviceHelpActivity.this,
					getResources().getString(R.string.wifi_name_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			SsidSettingBean data = new SsidSettingBean();
			data.setSsid(ssid);

			data.setPassword(password);

			SettingsProvider.getInstance().saveSsidSetting(data);
		}
	}

	/**
	 * For request 2001 the dialog's SSID is refreshed on any result code, so coming back with a
	 * cancel result still picks up a newly joined network.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2001:
				wifiPassword = getWifiName();
				setWifiPassword(wifiPassword);

				break;
			default:
				break;
			}
		}

		if (requestCode == 2001) {
			wifiPassword = getWifiName();
			setWifiPassword(wifiPassword);
		}
	}

	private void initData() {
	}

	/**
	 * Only the middle phrase is tappable: the span runs from 0 to that phrase's length before it
	 * is appended between two plain strings. LinkMovementMethod is what routes taps to the span.
	 */
	private void setupErrorMessage() {
		String errorActionText = "点击这里";
		SpannableString s = new SpannableString(errorActionText);
		s.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				showHelpDialog();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Recolours the link text with the theme colour on top of the default link
				// styling.
				ds.setColor(getResources().getColor(R.color.app_main_theme));
			}
		}, 0, errorActionText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		messageView.setText("家庭WiFi密码输入错误，");
		messageView.append(s);
		messageView.append("重新输入密码后重试");
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * The dialog and its listener are created once and reused; each opening refreshes the SSID
	 * from the current network.
	 */
	final void showHelpDialog() {
		if (helpDialog == null) {
			helpDialog = new DialogData(AddDeviceHelpActivity.this);
			helpDialog.setClickListener(new DialogClickListener() {
				@Override
				public void onDialogClick(SsidDialogButton button,
										  DialogData gateDialog) {
					switch (button) {
					case leftButton:
						helpDialog.dismiss();
						break;
					case rightButton:
						saveWifiSettings(helpDialog.getSsid(),
								helpDialog.getPassword());
						helpDialog.dismiss();
						break;
					// The result comes back in onActivityResult under request code 2001.
					case ssidButton:
						startActivityForResult(
								new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS),
								2001);
						break;
					}
				}
			});
		}
		wifiPassword = getWifiName();
		helpDialog.setSsid(wifiPassword);
		helpDialog.show();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_add_device_help;
	}

	@Override
	public void initView() {
		messageView = (TextView) findViewById(R.id.print_error_msg);
		setupErrorMessage();
		titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
		titleBar.setLeftAndTitle("返回", "帮助");
		titleBar.setButtonOnClickCallback(new CustomTitlebar.OnTitlebarClickCallback() {
			@Override
			public void onTitlebarClick(CustomTitlebar.TitlebarButton button) {
				switch (button) {
				case leftButton:
					finish();
					break;
				}
			}
		});
		titleBar.setRightTxtColor(R.color.white);
	}

	/**
	 * Reached from onActivityResult after the dialog launched the WiFi settings, so helpDialog has
	 * already been built by then.
	 */
	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
		helpDialog.setSsid(wifiPassword);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	public String getWifiName() {
		return NetworkUtils.getWifiSsid(AddDeviceHelpActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
}
