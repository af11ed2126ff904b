/*
 * Settings screen for a TUTK camera. It shows the camera's name, SD card sizes, stream quality,
 * silent mode and auto-record state, and lets the user change them, format the card or unbind the
 * device. onCreate resolves the device from the "deviceId" extra and loads its setting data,
 * reading local data first if none is cached. onResume connects the camera with this activity as
 * IOTC listener and refreshes the shown values, and onPause unregisters it. Row clicks check that
 * the device is online, and for storage actions also the card size, before acting. Session and
 * IO-control callbacks are posted to a handler whose callback reacts to them.
 */
package com.cydalin.ehouse.ui.ipc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.TutkCamera;
import app.base.BasePresenter;
import com.cydalin.base.BaseActivity;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.bean.IPCSettingData;
import com.cydalin.business.device.ipc.bean.IPCTutk;
import com.cydalin.business.device.ipc.bean.IPCTutk.AutoRecordType;
import com.cydalin.business.device.ipc.bean.IPCTutk.QualityLevel;
import com.cydalin.business.device.ipc.bean.IPCTutk.StorageType;
import com.cydalin.business.device.ipc.bean.IPCTutk.TutkInfo;
import com.cydalin.business.family.helper.CurrentFamily;
import com.cydalin.business.user.helper.TokenHelper;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.ActionDialog;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.activity.ModifyDevName;
import com.cydalin.ehouse.ui.device.adapter.DeviceIconUtils;

import java.text.DecimalFormat;

public class IPCSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IRegisterIOTCListener {
	/**
	 * Defaults used until loadSilentFlags copies the values from settingData; if there is no
	 * setting data they stay true.
	 */
	private boolean phoneSilent = true;
	private boolean ipcSilent = true;
	private RelativeLayout deviceNameRow, autoRecordRow, videoFormatRow, silentModeRow;
	private LinearLayout sectionOne, sectionTwo, unbindRow, formatStorageRow, autoRecordContainer;
	private ImageView formatSpinner, autoRecordSwitch, unbindSpinner;
	private TextView deviceNameText, totalSizeText, freeSizeText, qualityText, silentModeText, sectionText, sectionSubtext;
	private ActionDialog unbindDialog, formatDialog;
	IPCTutk ipcDevice;
	IPCSettingData settingData;
	/**
	 * Formats with one decimal place and at least one integer digit, e.g. 0.5 or 12.3.
	 */
	private DecimalFormat sizeFormat = new DecimalFormat("##0.0");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadDevice();
		// If loadDevice found no device it has already called finish, so settings are not loaded.
		if (ipcDevice == null) {
			return;
		}
		loadSettings();
		refreshAutoRecord();
	}

	@Override
	protected void onPause() {
		if (ipcDevice != null) {
			ipcDevice.unregisterIOTCListener(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the front, e.g. after the name, video format or
		// silent mode screens opened from here, so the shown values are read again from the
		// device.
		IPCTutk.connectCamera(0, ipcDevice, this);
		refreshDeviceName();
		refreshStorageInfo();
		refreshQuality();
		refreshSilentMode();
	}

	/**
	 * Disables the row while the format request runs so it cannot be sent twice; hideFormatting
	 * reverses each step.
	 */
	private void showFormatting() {
		formatStorageRow.setClickable(false);
		formatSpinner.setVisibility(View.VISIBLE);
		startSpinner(formatSpinner);
	}

	final void hideFormatting() {
		formatStorageRow.setClickable(true);
		formatSpinner.setVisibility(View.GONE);
		clearViewAnimation(formatSpinner);
	}

	/**
	 * Reverses showAutoRecordProgress by re-enabling the row, clearing the background and stopping
	 * the animation. It leaves the spinner image in place; refreshAutoRecord sets the switch image
	 * again.
	 */
	final void hideAutoRecordProgress() {
		autoRecordRow.setClickable(true);
		autoRecordContainer.setBackgroundResource(0);
		clearViewAnimation(autoRecordSwitch);
	}

	private QualityLevel qualityFromValue(int qualityValue) {
		return QualityLevel.valueOf(qualityValue);
	}

	private void clearViewAnimation(View v) {
		v.clearAnimation();
	}

	/**
	 * Replaces the view's image with the spinner drawable and starts the loaded animation on that
	 * view.
	 */
	private void startSpinner(ImageView spinner) {
		spinner.setImageResource(2130838127);
		Animation animation = AnimationUtils.loadAnimation(this, 2130968587);
		spinner.startAnimation(animation);
	}

	/**
	 * Divides by 1024 and appends "G", e.g. 15360 gives "15.0G" and 512 gives "0.5G".
	 */
	private String formatSize(int value) {
		return sizeFormat.format(value / 1024f) + "G";
	}

	private void loadSettings() {
		settingData = readSettingData();
	}

	private void loadDevice() {
		Intent intent = getIntent();
		if (intent != null) {
			String deviceId = intent.getStringExtra("deviceId");
			if (!TextUtils.isEmpty(deviceId)) {
				Device device = DeviceCenter.getInstance().getDevice(deviceId);
				if (device instanceof IPCTutk) {
					this.ipcDevice = (IPCTutk) device;
				}
			}
		}
		if (ipcDevice == null) {
			Toast.makeText(this, 2131165809, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private IPCSettingData readSettingData() {
		// Local data is read only when no setting data is cached; the result can still be null,
		// and every use of settingData checks for that.
		if (ipcDevice.settingData == null) {
			ipcDevice.readLocalData();
		}
		IPCSettingData data = ipcDevice.settingData;
		return data;
	}

	final void refreshStorageInfo() {
		TutkInfo info = ipcDevice.info;
		// Sizes are shown only while card info exists and the camera is remotely connected;
		// otherwise both fields show the same fallback string.
		if (info != null && ipcDevice.isRemoteConnected()) {
			String size = formatSize(info.totalSDSize);
			totalSizeText.setText(size);
			size = formatSize(info.freeSDszie);
			freeSizeText.setText(size);
		} else {
			String unknown = getString(2131165587);
			totalSizeText.setText(unknown);
			freeSizeText.setText(unknown);
		}
	}

	private void refreshQuality() {
		if (settingData != null) {
			int qualityValue = settingData.qualityLevel;
			QualityLevel quality = qualityFromValue(qualityValue);
			// The low, middle and max levels each map to a label; any other level falls back to
			// the middle label. Nothing changes without setting data.
			switch (quality) {
			case AVIOCTRL_QUALITY_MIDDLE:
				qualityText.setText(2131165807);
				break;
			case AVIOCTRL_QUALITY_LOW:
				qualityText.setText(2131165806);
				break;
			case AVIOCTRL_QUALITY_MAX:
				qualityText.setText(2131165808);
				break;
			default:
				qualityText.setText(2131165807);
				break;
			}
		}
	}

	final void refreshAutoRecord() {
        Logger.debug("IPCTutkSet", "updateAutoRecord:" + "isAutoRecord=" + (settingData != null && settingData.isAutoRecord));
		// Auto-record on selects one switch image; off or missing setting data selects the other.
		if (settingData != null && settingData.isAutoRecord) {
			autoRecordSwitch.setImageResource(2130837793);
		} else {
			autoRecordSwitch.setImageResource(2130837792);
		}
	}

	private void refreshSilentMode() {
		loadSilentFlags();
		// The three silent combinations each set a label; when neither side is silent, the text
		// keeps whatever it already showed.
		if (phoneSilent && ipcSilent) {
			silentModeText.setText(2131165799);
		} else if (phoneSilent) {
			silentModeText.setText(2131165801);
		} else if (ipcSilent) {
			silentModeText.setText(2131165800);
		}
	}

	private void loadSilentFlags() {
		if (settingData != null) {
			phoneSilent = settingData.isPhoneSilent;
			ipcSilent = settingData.isIpcSilent;
		}
	}

	private boolean checkDeviceOnline() {
		boolean checkPass = true;
		// Returns true when ipcDevice is null; only a known device that is not remotely connected
		// fails, and it shows a toast.
		if (ipcDevice != null && !ipcDevice.isRemoteConnected()) {
			Toast.makeText(this, "设备离线，不可用", Toast.LENGTH_SHORT).show();
			checkPass = false;
		}
		return checkPass;
	}

	@Override
	public int getLayoutId() {
		return 2130903080;
	}

	@Override
	public void initData() {
        // The title bar shows only a back button with a custom left icon; SettingTitleCallback
        // receives its clicks.
        CustomTitlebar mCustomTitlebar = (CustomTitlebar) findViewById(R.id.mtbSetting);
        mCustomTitlebar.showBackOnly("设置");
        mCustomTitlebar.setLeft(2130837580);
        mCustomTitlebar.setButtonOnClickCallback(new SettingTitleCallback(this));

		deviceNameRow = (RelativeLayout) findViewById(R.id.deviceNameRow);
		deviceNameRow.setOnClickListener(this);
		autoRecordRow = (RelativeLayout) findViewById(R.id.autoRecordRow);
		autoRecordRow.setOnClickListener(this);

		videoFormatRow = (RelativeLayout) findViewById(R.id.videoFormatRow);
		videoFormatRow.setOnClickListener(this);

		silentModeRow = (RelativeLayout) findViewById(R.id.silentModeRow);
		silentModeRow.setOnClickListener(this);

		sectionOne = (LinearLayout) findViewById(R.id.sectionOne);
		sectionTwo = (LinearLayout) findViewById(R.id.sectionTwo);

		unbindRow = (LinearLayout) findViewById(R.id.unbindRow);
		unbindRow.setOnClickListener(this);
		formatStorageRow = (LinearLayout) findViewById(R.id.formatStorageRow);
		formatStorageRow.setOnClickListener(this);

		unbindSpinner = (ImageView) findViewById(R.id.unbindSpinner);
		formatSpinner = (ImageView) findViewById(R.id.formatSpinner);
		autoRecordSwitch = (ImageView) findViewById(R.id.autoRecordSwitch);
		deviceNameText = (TextView) findViewById(R.id.deviceNameText);
		totalSizeText = (TextView) findViewById(R.id.totalSizeText);
		freeSizeText = (TextView) findViewById(R.id.freeSizeText);

		sectionText = (TextView) findViewById(R.id.sectionText);
		sectionSubtext = (TextView) findViewById(R.id.sectionSubtext);

		autoRecordContainer = (LinearLayout) findViewById(R.id.autoRecordContainer);
		qualityText = (TextView) findViewById(R.id.qualityText);
		silentModeText = (TextView) findViewById(R.id.silentModeText);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deviceNameRow:
			openModifyName();
			break;
		case R.id.autoRecordRow: {
			// The online check runs and shows its own toast before the card check. Auto-record
			// also needs card info with nonzero free space, so an offline device without card info
			// shows both toasts, and only an online device with free space is toggled.
			boolean online = checkDeviceOnline();
			if (ipcDevice == null || ipcDevice.info == null || ipcDevice.info.freeSDszie == 0) {
				Toast.makeText(this, "请检查存储卡是否可用", Toast.LENGTH_SHORT).show();
				break;
			}
			if (online) {
				toggleAutoRecord();
			}
			break;
		}
		case R.id.videoFormatRow: {
			boolean online = checkDeviceOnline();
			if (online) {
				openVideoFormat();
			}
			break;
		}
		case R.id.silentModeRow: {
			boolean online = checkDeviceOnline();
			if (online) {
				openSilentMode();
			}
			break;
		}
		case R.id.formatStorageRow: {
			boolean online = checkDeviceOnline();
			// Formatting needs card info with a nonzero total size instead of nonzero free space,
			// so a full card can still be formatted.
			if (ipcDevice == null || ipcDevice.info == null || ipcDevice.info.totalSDSize == 0) {
				Toast.makeText(this, "请检查存储卡是否可用", Toast.LENGTH_SHORT).show();
				break;
			}
			if (online) {
				showFormatDialog();
			}
			break;
		}
		case R.id.unbindRow:
			// Unbinding does not require the device to be online.
			showUnbindDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	private void refreshDeviceName() {
		if (ipcDevice != null) {
			deviceNameText.setText(DeviceIconUtils.getDeviceName(ipcDevice));
		}

	}

	private void openModifyName() {
		Intent intent = new Intent(this, ModifyDevName.class);
		// Child screens receive the id under "device_id", not the "deviceId" key this screen
		// reads.
		intent.putExtra("device_id", ipcDevice.id);
		startActivity(intent);
	}

	private void openVideoFormat() {
		Intent intent = new Intent(this, VideoFormatSettingActivity.class);
		intent.putExtra("device_id", ipcDevice.id);
		startActivity(intent);
	}

	private void toggleAutoRecord() {
		// Requests the opposite of the stored flag on channel 0: OFF when auto-record is on,
		// FULLTIME otherwise. settingData is not changed here, and the switch keeps showing the
		// spinner.
		showAutoRecordProgress();
		if (ipcDevice != null) {
			if (settingData != null && settingData.isAutoRecord) {
				ipcDevice.sendSetAutoRecordTypeReq(0, AutoRecordType.AVIOTC_RECORDTYPE_OFF.code);
			} else {
				ipcDevice.sendSetAutoRecordTypeReq(0, AutoRecordType.AVIOTC_RECORDTYPE_FULLTIME.code);
			}
		}
	}

	private void openSilentMode() {
		Intent intent = new Intent(this, IPCSilentModeSettinActivity.class);
		intent.putExtra("device_id", ipcDevice.id);
		startActivity(intent);
	}

	private void showFormatDialog() {
		// The dialog is built once and reused on later clicks; FormatDialogListener holds this
		// activity to act on the choice.
		if (formatDialog == null) {
			formatDialog = new ActionDialog(this);
			formatDialog.setMessage(2131165583);
			formatDialog.setButtonTexts(2131165818, 2131165817);
			formatDialog.setActionListener(new FormatDialogListener(this));
		}
		formatDialog.show();
	}

	final void formatStorage() {
		showFormatting();
		if (ipcDevice != null) {
			// Sends a format request for the SD card slot after starting the spinner; nothing is
			// sent if the device is missing.
			ipcDevice.sendFormatExtStorageReq(StorageType.AVIOTC_FORMAT_STORAGETYPE_SDCARD_SLOT.code);
		}
	}

	private void showUnbindDialog() {
		// Unbinding needs a current family, whose id goes into the request; without one only a
		// toast is shown. The dialog is built once and reused.
		if (!CurrentFamily.hasCurrentFamily()) {
			Toast.makeText(this, 2131165674, Toast.LENGTH_SHORT).show();
			return;
		}
		if (unbindDialog == null) {
			unbindDialog = new ActionDialog(this);
			unbindDialog.setMessage(2131165591);
			unbindDialog.setButtonTexts(2131165818, 2131165817);
			unbindDialog.setActionListener(new UnbindDialogListener(this));
		}
		unbindDialog.show();
	}

	final void unbindDevice() {
		showUnbindProgress();
		// Sends the unbind with the user's token and the current family id; UnbindCallback holds
		// this activity and receives the result.
		ipcDevice.unbindDevice(TokenHelper.getToken(), CurrentFamily.getCurrentFamilyId(), new UnbindCallback(this));
	}

	private void showUnbindProgress() {
		unbindRow.setClickable(false);
		unbindSpinner.setVisibility(View.VISIBLE);
		startSpinner(unbindSpinner);
	}

	final void hideUnbindProgress() {
		unbindRow.setClickable(true);
		unbindSpinner.setVisibility(View.GONE);
		clearViewAnimation(unbindSpinner);
	}

	private void showAutoRecordProgress() {
		// The row is disabled and the switch image is replaced by the spinner while the request is
		// pending, so the setting cannot be toggled again.
		autoRecordRow.setClickable(false);
		autoRecordContainer.setBackgroundResource(2130837790);
		startSpinner(autoRecordSwitch);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Only session events for this device's camera are forwarded, with the result code as
		// Message.what and an empty bundle.
		if (ipcDevice.camera == camera) {
			Logger.debug("IPCTutkSet", "session camera#" + ((TutkCamera) camera).mUID + ", rescode:" + resultCode);
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int channelId) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// IO-control replies from this device's camera are forwarded with the message type as
		// Message.what, and the channel and raw payload go in the bundle under "avChannel" and
		// "data".
		if (ipcDevice.camera == camera) {
			Logger.debug("IPCTutkSet", "io ctrl camera#" + ((TutkCamera) camera).mUID + ", av:" + avChannel + ", type:" + avIOCtrlMsgType);
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
	}

	/**
	 * Built when the activity is constructed, so SettingHandlerCallback handles the camera
	 * messages on that thread's looper.
	 */
	private Handler handler = new Handler(new SettingHandlerCallback(this));
}
