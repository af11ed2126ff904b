/*
 * Pauses monitoring of the screen's current device through DeviceCenter when the screen leaves the
 * foreground, and restarts it when the screen returns. The id is kept in a static field shared by
 * every subclass; onResume sets it and onPause clears it.
 */
package com.cydalin.ui;

import android.text.TextUtils;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.core.hal.bean.Device;

public abstract class BaseDeviceActivity extends BaseSpotmauActivity {

	public static String currentDeviceId;

	public abstract Device getCurrentDevice();

	@Override
	protected void onPause() {
		super.onPause();
		if (!TextUtils.isEmpty(currentDeviceId)) {
			DeviceCenter.getInstance().pauseDeviceMonitorable(currentDeviceId);
			// Cleared so that a second onPause without a new onResume does not pause the same
			// device again.
			currentDeviceId = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Device device = getCurrentDevice();
		if (device != null) {
			currentDeviceId = device.id;
			if (!TextUtils.isEmpty(currentDeviceId)) {
				DeviceCenter.getInstance().restartDeviceMonitorable(currentDeviceId);
			}
		}
	}
}
