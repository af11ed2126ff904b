/*
 * Shows whether the device named by the "device_id" intent extra is in the DeviceMessageManager
 * device list, and lets the user toggle that by tapping the status icon. initView binds the views,
 * reads the id and calls loadDeviceStatus. That call either renders at once, or first loads the
 * list and posts message 0 to handler so the rendering runs through the handler. A tap calls
 * removeDevice or addDevice depending on current membership. The busy flag blocks overlapping
 * requests until the callback clears it, and updateStatus redraws the icon and text and stops the
 * loading animation.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.message.manager.DeviceMessageManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;
import com.cydalin.spotmau.R;

public class DeviceSettingsActivity extends BaseSpotmauActivity {

	private TextView statusText;
	ImageView statusIcon;
	private CustomTitlebar titleBar;
	
	String deviceId;
	DeviceMessageManager messageManager;
	Animation loadingAnimation;
	LoadingDialog loadingDialog3;

	/**
	 * Callbacks hand rendering back through sendEmptyMessage(0). Message 0 re-checks membership
	 * and redraws; any other code is ignored.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					updateStatus(!isDeviceRegistered());
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * Set when an add or remove request starts and cleared only in its callback; while true, a tap
	 * just changes the loading dialog text.
	 */
	boolean busy = false;

	/**
	 * true draws the open icon and text, false the stop pair; clearing the animation first ends
	 * the loading effect that a tap started.
	 */
	final void updateStatus(boolean status) {
		statusIcon.clearAnimation();
		if (status) {
			statusIcon.setBackgroundResource(R.drawable.icon_offon_open);
			statusText.setText(getResources().getString(R.string.device_manager_open));
		} else {
			statusIcon.setBackgroundResource(R.drawable.icon_offon_stop);
			statusText.setText(getResources().getString(R.string.device_manager_stop));
		}
	}

	private void loadDeviceStatus() {
		// Until the list has been loaded, membership cannot be checked, so a dialog is shown until
		// the load callback fires. The callback ignores the result code and list and recomputes
		// the status from the manager.
		if (!DeviceMessageManager.loaded) {
			loadingDialog3.show("正在获取相关信息");
			messageManager.loadDeviceList(new ResultCallback() {

				@Override
				public void onResultCallback(int ret, Object data) {
					onDeviceListLoaded(ret, (List<String>) data);
				}

				public void onDeviceListLoaded(int ret, List<String> cell) {
					loadingDialog3.dismiss();
					handler.sendEmptyMessage(0);
				};
			});
		} else {
			updateStatus(!isDeviceRegistered());
		}
	}

	private void readDeviceId() {
		Intent intent = getIntent();
		if (intent != null) {
			deviceId = intent.getStringExtra("device_id");
		}
	}

	/**
	 * findDevice returns -1 when deviceId is not in the list, and any other index counts as
	 * registered. A missing extra leaves deviceId null, which is passed to findDevice unchanged.
	 */
	final boolean isDeviceRegistered() {
		return -1 != messageManager.findDevice(deviceId);
	}

	@Override
	public void initView() {
		loadingDialog3 = new LoadingDialog(this);
		messageManager = DeviceMessageManager.getInstance();
		loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		// deviceId must be set before loadDeviceStatus, which may check membership right away.
		readDeviceId();
		statusText = (TextView) this.findViewById(R.id.device_detail_status);
		statusIcon = (ImageView) this.findViewById(R.id.device_detail_lock);

		titleBar = (CustomTitlebar) this
				.findViewById(R.id.device_detail_titlebar);

		loadDeviceStatus();
		titleBar.setTitleText("设备设置");
		titleBar.setButtonOnClickCallback(new CustomTitlebar.OnButtonOnClick() {

			@Override
			public void onTitleBtnOnClick(Button button, String action) {
				if (CustomTitlebar.LEFT_BUTTON.equals(action)) {
					finish();
				}
			}
		});

		statusIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (busy) {
					loadingDialog3.updateMessage("正在操作中，请稍后重试");
					return;
				}

				statusIcon.setBackgroundResource(R.drawable.icon_animation_lock);
				statusIcon.startAnimation(loadingAnimation);
				busy = true;
				// On removal, a 200 result shows the open state (the device is no longer listed,
				// matching updateStatus(!registered)), and any other code shows stop. Adding
				// inverts this: 200 shows stop.
				if (isDeviceRegistered()) {
					messageManager.removeDevice(deviceId,
							new ResultCallback() {

								@Override
								public void onResultCallback(int ret,
										Object data) {
									String msg = (String) data;
									handleResult(ret, msg);
								}

								public void handleResult(int ret, String msg) {
									busy = false;
									updateStatus(200 == ret);
								};
							});
					return;
				} else {
					messageManager.addDevice(deviceId, new ResultCallback() {

						@Override
						public void onResultCallback(int ret, Object data) {
							String msg = (String) data;
							handleResult(ret, msg);
						}

						public void handleResult(int ret, String msg) {
							busy = false;
							updateStatus(200 != ret);
						};
					});
					return;
				}
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.device_settings_layout;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}
}
