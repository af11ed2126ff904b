/*
 * Lets the user pick a camera's recording mode: alarm, full-day or off. onCreate resolves the
 * device from the "deviceId" extra and checks the row for the current mode. A row click must pass
 * the connection and storage-card checks; changeRecordType then shows a saving dialog, arms a
 * 60-second timeout message and calls setRecordType. On success the new mode is written to
 * statusData and the page finishes with the mode's code as its result; on failure it toasts and
 * stays open. The reply or the timeout dismisses the dialog.
 */
package com.cydalin.ui.ipc.activity;

import com.cydalin.spotmau.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.ConnectMode;
import com.cydalin.business.device.ipc.IPCSettingData;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

public class IpcRecordSettingActivity extends BaseSpotmauActivity implements View.OnClickListener {

	/**
	 * Mode last requested through changeRecordType; it is set before the device answers, so it may
	 * hold a mode that failed.
	 */
	private IPCRecordType recordType = IPCRecordType.Alarm;	

	private IPCSettingData settingData;

	ConnectMode device;


	private CustomTitlebar titlebar;

	private RelativeLayout alarmLayout;

	private RelativeLayout fullLayout;

	private RelativeLayout offLayout;

	private ImageView alarmCheck;

	private ImageView fullCheck;

	private ImageView offCheck;


	/**
	 * 加载IPC设备
	 */
	private void resolveDevice() {
		// The extra key here is "deviceId", not the "device_id" key the other activities in this
		// package read. Only a ConnectMode device is kept; any other result leaves device null.
		Intent intent = getIntent();
		if (intent != null) {
			String deviceId = intent.getStringExtra("deviceId");
			if (!TextUtils.isEmpty(deviceId)) {
				Device t = DeviceCenter.getInstance().getDevice(deviceId);
				if (t instanceof ConnectMode) {
					this.device = (ConnectMode) t;
				}
			}
		}

		// finish() does not stop onCreate, which is why onCreate checks device again before
		// loadSettings.
		if (device == null) {
			Toast.makeText(IpcRecordSettingActivity.this, R.string.tips_invalid_device, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void showSaving() {
		showLoading(ResourceUtils.getString(R.string.ipc_setting_is_saving));
	}

	final void resetSaving() {
		dismissLoading();
	}

	private void showAlarmSelected() {
		alarmCheck.setImageResource(R.drawable.btn_select_check);
		// Image resource 0 clears a row's check, so each of the three show methods leaves exactly
		// one row checked.
		fullCheck.setImageResource(0);
		offCheck.setImageResource(0);
	}

	private void showFullSelected() {
		alarmCheck.setImageResource(0);
		fullCheck.setImageResource(R.drawable.btn_select_check);
		offCheck.setImageResource(0);

	}

	private void showOffSelected() {
		alarmCheck.setImageResource(0);
		fullCheck.setImageResource(0);
		offCheck.setImageResource(R.drawable.btn_select_check);
	}

	/**
	 * 检测手机和设备的连接状态
	 */
	private boolean checkConnected() {
		// Only a known device that reports no remote connection counts as disconnected; a null
		// device returns true and is caught by the storage check in onClick.
		boolean connected = false;
		if (device != null && (!device.isRemoteConnected())) {
			Toast.makeText(IpcRecordSettingActivity.this, R.string.ipc_remote_connecting, Toast.LENGTH_SHORT).show();
		} else {
			connected = true;
		}

		return connected;
	}

	final void refreshSelection() {
		// With no statusData the page falls back to Alarm; any mode other than Full or Off,
		// including Alarm itself, checks the alarm row.
		IPCRecordType type = IPCRecordType.Alarm;
		if (device != null && device.statusData != null) {
			type = device.statusData.recordType;
		}

		if (type == IPCRecordType.Full) {
			showFullSelected();
		} else if (type == IPCRecordType.Off) {
			showOffSelected();
		} else {
			showAlarmSelected();
		}
	}

	/**
	 * 加载设置数据
	 */
	private void loadSettings() {
		settingData = getSettingData();
		refreshSelection();
	}

	private IPCSettingData getSettingData() {
		// Loads only when the device has no setting data yet. device must be non-null here, which
		// onCreate ensures before calling loadSettings.
		if (device.settingData == null) {
			device.loadSettingData();
		}
		return device.settingData;
	}

	/**
	 * 设置新的录像类型
	 */
	private void changeRecordType(final IPCRecordType newType) {
		showSaving(); // 显示保存状态

		// 60000 ms arms a 60-second timeout; message 1212 is handled by the handler below and
		// removed when the reply arrives.
		handler.sendEmptyMessageDelayed(1212, 60000);

		recordType = newType;

		if (device != null) {
			device.setRecordType(newType, new ResultCallback<Boolean>() {

				@Override
				public void onResultCallback(int type, Boolean isSuccess) {
					Logger.debug("WsIPCRecordSettingActivity", "isSuccess:" + isSuccess);
					if (isSuccess) {
						if (device != null && device.statusData != null) {
							device.statusData.recordType = newType;
							refreshSelection();
						}
						finishWithResult(newType.code);
					} else {
						Toast.makeText(IpcRecordSettingActivity.this, "设置失败！", Toast.LENGTH_SHORT).show();
					}

					resetSaving();
					// Clearing the queue drops the pending timeout so it cannot dismiss the dialog
					// or show a toast after a reply.
					handler.removeCallbacksAndMessages(null);
				}
			});
		}
	}

	/**
	 * 结束界面,返回录像模式到主界面
	 * @param type 录像模式
	 */
	private void finishWithResult(int type) {
		// The caller receives RESULT_OK with the mode's code under "record_setting".
		Intent intent = new Intent();
		intent.putExtra("record_setting", type);

		Logger.info("WsIPCRecordSettingActivity", "toFinish:" + type);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_ipc_record_setting;
	}

	@Override
	public void initView() {
		titlebar = (CustomTitlebar) this.findViewById(R.id.titlebar);
		titlebar.setTitle("录像设置");
		titlebar.setLeft(R.drawable.btn_goback);
		titlebar.setButtonOnClickCallback(new TitlebarClickListener() {

			@Override
			public void onButtonClick(TitlebarButton button, View view) {
				switch (button) {
				case LeftimgBtn:
					finish();
					break;
				default:
					break;
				}
			}
		});

		this.alarmLayout = (RelativeLayout)this.findViewById(R.id.ipc_record_alarm);
		this.alarmLayout.setOnClickListener(this);

		this.fullLayout = (RelativeLayout)this.findViewById(R.id.ipc_record_full);
		this.fullLayout.setOnClickListener(this);

		this.offLayout = (RelativeLayout)this.findViewById(R.id.ipc_record_off);
		this.offLayout.setOnClickListener(this);

		this.alarmCheck = (ImageView)this.findViewById(R.id.ipc_record_alarm_icon);
		this.fullCheck = (ImageView)this.findViewById(R.id.ipc_record_full_icon);
		this.offCheck= (ImageView)this.findViewById(R.id.ipc_record_off_icon);
	}

	@Override
	public BasePresenter createPresenter() {
		return null;
	}

	@Override
	public void onClick(View v) {
		if (!checkConnected()) { //判断设备是否联网
			return; // 不连网，返回
		}
		// SDCar是否可用
		if (device == null || device.statusData == null || device.statusData.freeSDszie == 0) {
			Toast.makeText(IpcRecordSettingActivity.this, "请检查存储卡是否可用", Toast.LENGTH_SHORT).show();
			return;
		}
		// Alarm is the default if the id matches none of the cases; only the three rows register
		// this listener.
		IPCRecordType newType = IPCRecordType.Alarm;
		switch(v.getId()) {
		case R.id.ipc_record_alarm: // 报警录像
			newType = IPCRecordType.Alarm;
			break;
		case R.id.ipc_record_full: // 全天录像
			newType = IPCRecordType.Full;
			break;
		case R.id.ipc_record_off: // 不录像
			newType = IPCRecordType.Off;
			break;
		}
		changeRecordType(newType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resolveDevice();
		// 设备无效时界面已结束
		if (device == null) {
			return;
		}
		loadSettings();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Removing pending messages stops a queued timeout from firing after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1212) {
				resetSaving();
				Toast.makeText(IpcRecordSettingActivity.this, "设置超时！", Toast.LENGTH_SHORT).show();
			}
		}
	};

}
