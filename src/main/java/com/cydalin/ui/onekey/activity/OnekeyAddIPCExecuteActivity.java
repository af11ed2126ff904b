/*
 * Lets the user pick which camera actions the scene being edited should run, and writes them back
 * as instructions. onCreate resolves the device from the "device_id" extra and closes when it is
 * unknown or not a camera, then pre-checks options from the scene's existing instructions for that
 * device. Each check icon's visibility is the only record of what is selected. onClick toggles
 * icons under mutual-exclusion rules and calls refreshOptionStates to grey out blocked rows. The
 * time row opens a picker whose answer returns through onActivityResult, and saveInstructions
 * turns the visible icons into instructions.
 */
package com.cydalin.ui.onekey.activity;

import com.cydalin.spotmau.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.cbox.bean.Instruction;
import com.cydalin.business.device.ipc.spotmau.SpotmauIpcDevice;
import com.cydalin.business.device.ipc.spotmau.bean.CaptureImageReq;
import com.cydalin.business.device.ipc.spotmau.bean.CaptureVideoReq;
import com.cydalin.business.scene.manager.SceneConflictManager;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.smartctrl.util.TimeFormatter;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class OnekeyAddIPCExecuteActivity
		extends BaseSpotmauActivity
		implements View.OnClickListener {

	private CustomTitlebar titlebar;

	private LinearLayout captureImageLayout;
	private ImageView captureImageIcon;
	private LinearLayout captureVideoLayout;
	private ImageView captureVideoIcon;
	private LinearLayout captureTimeLayout;
	private LinearLayout rebootLayout;
	private ImageView rebootIcon;
	private LinearLayout standbyLayout;
	private ImageView standbyIcon;
	private LinearLayout audioAlertLayout;
	private ImageView audioAlertIcon;

	/**
	 * Stays null when initDevice rejects the device, and onCreate then skips loading.
	 */
	private SpotmauIpcDevice ipcDevice;
	private ControlScene scene;
	/**
	 * Video length sent to and read back from the picker and written into CaptureVideoReq; it
	 * starts at 0, which saveInstructions treats as unset.
	 */
	private long recordTime;
	private TextView timeText;

	@Override
	public int getLayoutId() {
		return R.layout.activity_ipc_onekey_execute;
	}

	@Override
	public void initViews() {
		titlebar = (CustomTitlebar) findViewById(R.id.mTitlebar);
		titlebar.setTitleWithRightText("", ResourceUtils.getString(R.string.finish));
		titlebar.setButtonOnClickCallback(new ExecuteTitlebarClickListener(this));

		captureImageLayout = (LinearLayout) findViewById(R.id.oneke_capture_image_layout);
		captureImageIcon = (ImageView) findViewById(R.id.oneke_capture_image_icon);

		captureVideoLayout = (LinearLayout) findViewById(R.id.oneke_capture_video_layout);
		captureVideoIcon = (ImageView) findViewById(R.id.oneke_capture_video_icon);

		captureTimeLayout = (LinearLayout) findViewById(R.id.oneke_capture_video_time_layout);

		rebootLayout = (LinearLayout) findViewById(R.id.oneke_reboot_layout);
		rebootIcon = (ImageView) findViewById(R.id.oneke_reboot_icon);

		standbyLayout = (LinearLayout) findViewById(R.id.oneke_standby_layout);
		standbyIcon = (ImageView) findViewById(R.id.oneke_standby_icon);

		audioAlertLayout = (LinearLayout) findViewById(R.id.oneke_cancel_audio_alert_layout);
		audioAlertIcon = (ImageView) findViewById(R.id.oneke_cancel_audio_alert_icon);

		timeText = (TextView) findViewById(R.id.oneke_capture_video_time_value);

		audioAlertLayout.setOnClickListener(this);
		rebootLayout.setOnClickListener(this);
		captureImageLayout.setOnClickListener(this);
		captureVideoLayout.setOnClickListener(this);
		captureTimeLayout.setOnClickListener(this);
		standbyLayout.setOnClickListener(this);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	/**
	 * Keeps the field and the shown label in step, so the next picker launch starts from what the
	 * user sees.
	 */
	private void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
		timeText.setText(TimeFormatter.formatDuration(recordTime));
	}

	private void initDevice() {
		// Uses titlebar, so initViews must already have run.
		String deviceId = getIntent().getStringExtra("device_id");
		Device device = DeviceCenter.getInstance().getDevice(deviceId);
		// An unknown id and a device of any other type both show the unavailable message and close
		// the screen.
		if (device == null || !(device instanceof SpotmauIpcDevice)) {
			updateLoadingMessage(ResourceUtils.getString(R.string.unavailable_ipc));
			finish();
		} else {
			ipcDevice = (SpotmauIpcDevice) device;
			titlebar.setTitleTxt(ipcDevice.name);
		}
	}

	private void loadInstructions() {

		// The same scene object is used again by saveInstructions, so edits land in the scene
		// being edited.
		scene = SceneConflictManager.getInstance().getEditingScene();
		List<Instruction> instructions = scene.getInstructionsBy(ipcDevice.id);
		// Unknown actions are skipped. For video, the stored length is parsed back from the JSON
		// payload; if parsing yields null, the label and recordTime stay as they were.
		for (Instruction instruction : instructions) {
			if ("/ctrl/capt_img".equals(instruction.action)) {
				captureImageIcon.setVisibility(View.VISIBLE);
			} else if (instruction.action.equals("/ctrl/capt_video")) {
				captureVideoIcon.setVisibility(View.VISIBLE);
				CaptureVideoReq videoReq = JsonUtils.fromJson(instruction.payload, CaptureVideoReq.class);
				if (videoReq != null) {
					setRecordTime(videoReq.time);
				}
			} else if ("/ctrl/reboot".equals(instruction.action)) {
				rebootIcon.setVisibility(View.VISIBLE);
			} else if ("/ctrl/standby".equals(instruction.action)) {
				standbyIcon.setVisibility(View.VISIBLE);
			} else if ("/ctrl/audio_alert".equals(instruction.action)) {
				audioAlertIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Request code 1001 ties the picker's answer to onActivityResult, and the current length is
	 * passed as "time" so the picker can start from it.
	 */
	private void openTimePicker() {
		Intent intent = new Intent(this, OnekeyIPCRecordTimeActivity.class);
		intent.putExtra("time", recordTime);
		startActivityForResult(intent, 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and other request codes leave recordTime alone. A result without the
		// extra gives -1, which saveInstructions rejects because it is not above 0.
		if (resultCode == Activity.RESULT_OK && 1001 == requestCode && data != null) {
			long time = data.getLongExtra("time", -1);
			setRecordTime(time);
		}
	}

	@Override
	public void onClick(View v) {
		// Each row flips its icon between VISIBLE and GONE. Image, video and audio alert are
		// refused while reboot or standby is checked, and reboot and standby are refused while any
		// of those three is checked. A refused click returns before refreshOptionStates runs.
		switch (v.getId()) {
		case R.id.oneke_capture_image_layout:
			// 互斥，不能同时拍摄重启待机
			if (rebootIcon.getVisibility() == View.VISIBLE
					|| standbyIcon.getVisibility() == View.VISIBLE) {
				return;
			}
			captureImageIcon.setVisibility(captureImageIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;

		case R.id.oneke_capture_video_layout:
			// 互斥，不能同时拍摄重启待机
			if (rebootIcon.getVisibility() == View.VISIBLE
					|| standbyIcon.getVisibility() == View.VISIBLE) {
				return;
			}
			captureVideoIcon.setVisibility(captureVideoIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;

		case R.id.oneke_reboot_layout:
			if (captureImageIcon.getVisibility() == View.VISIBLE
					|| captureVideoIcon.getVisibility() == View.VISIBLE
					|| audioAlertIcon.getVisibility() == View.VISIBLE) {
				return;
			}
			rebootIcon.setVisibility(rebootIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			// Reboot and standby exclude each other, so standby is cleared; at most one of the two
			// is checked.
			standbyIcon.setVisibility(View.GONE);
			break;

		case R.id.oneke_standby_layout:
			if (captureImageIcon.getVisibility() == View.VISIBLE
					|| captureVideoIcon.getVisibility() == View.VISIBLE
					|| audioAlertIcon.getVisibility() == View.VISIBLE) {
				return;
			}
			standbyIcon.setVisibility(standbyIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			// Same pairing as reboot: reboot is cleared, leaving at most one of the two
			// checked.
			rebootIcon.setVisibility(View.GONE);
			break;

		case R.id.oneke_cancel_audio_alert_layout:
			// 互斥，不能同时拍摄重启待机
			if (rebootIcon.getVisibility() == View.VISIBLE
					|| standbyIcon.getVisibility() == View.VISIBLE) {
				return;
			}
			audioAlertIcon.setVisibility(audioAlertIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;

		// The time row works only once video is checked; otherwise a message is shown and nothing
		// changes.
		case R.id.oneke_capture_video_time_layout:
			if (captureVideoIcon.getVisibility() != View.VISIBLE) {
				updateLoadingMessage("请先选择录像才能设置录像时长");
				return;
			}
			openTimePicker();
			break;
		}

		// Reached after every accepted toggle or picker launch, so row colours and enabled flags
		// follow the new selection.
		refreshOptionStates();
	}

	// 刷新选项的可点击状态
	private void refreshOptionStates() {

		// do/while(false) lets break choose one of three states. If image, video or audio alert is
		// checked, reboot and standby are greyed and disabled, and the time row is enabled only
		// with video. Otherwise, if reboot or standby is checked, the other four rows are
		// disabled. Otherwise all six rows are enabled. Rows that a branch does not touch keep
		// their previous state. Example: from nothing checked, checking image greys reboot,
		// standby and the time row.
		do {
			// 没有选择录像录像，则时间不可点击
			// 选择了重启或待机，则拍摄不可点击
			// 其它都可点击
			if (captureImageIcon.getVisibility() == View.VISIBLE
					|| captureVideoIcon.getVisibility() == View.VISIBLE
					|| audioAlertIcon.getVisibility() == View.VISIBLE) {

				rebootLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f5));
				rebootLayout.setEnabled(false);

				standbyLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f5));
				standbyLayout.setEnabled(false);

				if (captureVideoIcon.getVisibility() != View.VISIBLE) {
					captureTimeLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f5));
					captureTimeLayout.setEnabled(false);
				} else {
					captureTimeLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f1));
					captureTimeLayout.setEnabled(true);
				}
				break;
			}

			if (rebootIcon.getVisibility() == View.VISIBLE
					|| standbyIcon.getVisibility() == View.VISIBLE) {

				captureImageLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f5));
				captureImageLayout.setEnabled(false);

				captureVideoLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f5));
				captureVideoLayout.setEnabled(false);

				captureTimeLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f5));
				captureTimeLayout.setEnabled(false);

				audioAlertLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f5));
				audioAlertLayout.setEnabled(false);
				break;
			}

			rebootLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f1));
			rebootLayout.setEnabled(true);

			standbyLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f1));
			standbyLayout.setEnabled(true);

			captureImageLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f1));
			captureImageLayout.setEnabled(true);

			captureVideoLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f1));
			captureVideoLayout.setEnabled(true);

			captureTimeLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f1));
			captureTimeLayout.setEnabled(true);

			audioAlertLayout.setBackgroundColor(ResourceUtils.getColor(R.color.f1));
			audioAlertLayout.setEnabled(true);
		} while (false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initDevice must run before loadInstructions, which dereferences ipcDevice. The early
		// return covers a rejected device, where finish has already been called.
		super.onCreate(savedInstanceState);
		initDevice();
		if (ipcDevice == null) {
			return;
		}
		loadInstructions();
	}

	/*
	 * 完成
	 * */
	final void saveInstructions() {
		// Builds one instruction per checked icon, each with type 2, in the fixed order image,
		// video, reboot, standby, audio alert. Image asks for count 1; reboot, standby and audio
		// alert send an empty JSON object.
		List<Instruction> addInstructions = new ArrayList<Instruction>();
		if (captureImageIcon.getVisibility() == View.VISIBLE) {
			Instruction ins = new Instruction();
			ins.dev_id = ipcDevice.id;
			ins.action = "/ctrl/capt_img";

			CaptureImageReq req = new CaptureImageReq();
			req.count = 1;
			ins.payload = req.toJson();
			ins.type = 2;
			addInstructions.add(ins);
		}

		if (captureVideoIcon.getVisibility() == View.VISIBLE) {
			// A checked video with no positive length aborts the whole save with a message and
			// leaves the screen open, so nothing is written.
			if (recordTime <= 0) {
				updateLoadingMessage("请设置录像时长");
				return;
			}
			Instruction ins = new Instruction();
			ins.dev_id = ipcDevice.id;
			ins.action = "/ctrl/capt_video";
			ins.payload = new CaptureVideoReq(recordTime).toJson();
			ins.type = 2;
			addInstructions.add(ins);
		}

		if (rebootIcon.getVisibility() == View.VISIBLE) {
			Instruction ins = new Instruction();
			ins.dev_id = ipcDevice.id;
			ins.action = "/ctrl/reboot";
			ins.payload = "{}";
			ins.type = 2;
			addInstructions.add(ins);
		}

		if (standbyIcon.getVisibility() == View.VISIBLE) {
			Instruction ins = new Instruction();
			ins.dev_id = ipcDevice.id;
			ins.action = "/ctrl/standby";
			ins.payload = "{}";
			ins.type = 2;
			addInstructions.add(ins);
		}

		if (audioAlertIcon.getVisibility() == View.VISIBLE) {
			Instruction ins = new Instruction();
			ins.dev_id = ipcDevice.id;
			ins.action = "/ctrl/audio_alert";
			ins.payload = "{}";
			ins.type = 2;
			addInstructions.add(ins);
		}

		// With nothing checked, the scene is not updated but the screen still closes. Otherwise
		// the list goes to updateInstructions under this device id, and the scene is saved.
		if (!addInstructions.isEmpty()) {
			scene.updateInstructions(ipcDevice.id, addInstructions);
			SceneConflictManager.getInstance().saveScene(scene);
		}
		finish();
	}
}
