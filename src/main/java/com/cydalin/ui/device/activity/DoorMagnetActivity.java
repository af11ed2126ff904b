/*
 * Detail screen for a door magnet sensor that maps a DoorStatusResPayload to battery, signal and
 * open/closed display through the base class helpers. A disconnect shows placeholder values
 * through showNoStatus. Real-time updates reach updateDoorStatus only while the device is remotely
 * connected; otherwise they also fall back to showNoStatus.
 */
package com.cydalin.ui.device.activity;

import android.widget.ImageView;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.spotmau.dev.door.bean.DoorStatusResPayload;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.common.json.JsonPayload2;

import java.util.List;
import com.cydalin.spotmau.R;

public class DoorMagnetActivity extends BaseDeviceDetailActivity {

	private ImageView statusIcon;
	private TextView statusText;

	private void updateDoorStatus(DoorStatusResPayload payload) {
		if (null != payload) {
			updatePower(payload.battery);
			updateSignal(payload.signal);
			updateSwitchState(payload.switch_state);
		}
	}

	/**
	 * 1 shows the open text in green, 0 the closed text in red, and -1 the unknown text in orange;
	 * any other value leaves the views unchanged. In the 1 branch, the second
	 * setBackgroundResource call is the one that stays.
	 */
	private void updateSwitchState(int status) {

		if (status == 1) {
			statusText.setText(ResourceUtils
					.getString(R.string.switch_status_open));
			statusText.setTextColor(ResourceUtils
					.getColor(R.color.green_3bbc85));
			statusIcon.setBackgroundResource(R.drawable.icon_align_right);
			statusIcon.setBackgroundResource(R.drawable.icon_door_close);
		} else if (status == 0) {
			statusText.setText(ResourceUtils
					.getString(R.string.switch_status_close));
			statusText.setTextColor(ResourceUtils
					.getColor(R.color.red_ff5f37));
			statusIcon.setBackgroundResource(R.drawable.icon_door_open);
		} else if (status == -1) {
			statusText.setText(ResourceUtils
					.getString(R.string.switch_status_none));
			statusText.setTextColor(ResourceUtils
					.getColor(R.color.orange_f99f39));
			statusIcon.setBackgroundResource(R.drawable.icon_door_none);
		}
	}

	/**
	 * Placeholder values passed to the base class helpers; -2 for power and -1 for signal are
	 * interpreted there.
	 */
	private void showNoStatus() {
		updateSwitchState(-1);
		updatePower(-2);
		updateSignal(-1);
	}

	@Override
	protected void updateConnectState(DeviceConnectState state,
			JsonPayload2 payload) {
		if (state == DeviceConnectState.Disconnected) {
			showNoStatus();
		} else {
			// This screen does not use the activities list, so null is passed.
			updateRealTimeStatus(payload, null);
		}
	}

	@Override
	protected void updateRealTimeStatus(JsonPayload2 payload,
			List<String> activities) {

		// device comes from the base class. A null payload while connected keeps the last shown
		// state, and a non-null payload is cast, so it must be a DoorStatusResPayload.
		if (null != device && device.isRemoteConnected()) {
			if(null != payload) {
				updateDoorStatus((DoorStatusResPayload) payload);
			}
		} else {
			showNoStatus();
		}
	}

	@Override
	public void bindViews() {
		super.bindViews();
		statusText = (TextView) findViewById(R.id.device_detail_status);
		statusIcon = (ImageView) findViewById(R.id.device_detail_lock);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.doormagnet_layout_activity;
	}
}
