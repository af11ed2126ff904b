package com.cydalin.business.device.door;

import android.text.TextUtils;

import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.OnCallback;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.hal.bean.SecureData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门锁: locks and unlocks through {@link DoorManager}; its real-time status is a
 * {@link DoorStatusResPayload}.
 */
public class DoorLockDevice extends Device {

	private static final String TAG = "DoorLockDevice";

	public DoorLockDevice(String id) {
		super(id, ProductType.DoorLock.id);
	}

	public void unlock(OnCallback<String> callback) {
		DoorManager.getInstance().openDoorLock(this, callback);
	}

	public void lock(OnCallback<String> callback) {
		DoorManager.getInstance().closeDoorLock(this, callback);
	}

	@Override
	public void reqExtendData(ResultCallback<ExtendData> callback) {
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqSecureData(User user, ResultCallback<SecureData> callback) {
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqUpdateExtendData(User user, ResultCallback<Boolean> callback) {
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqUpdateSecureData(User user, ResultCallback<Boolean> callback) {
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public ResPayload transformRealTimeStatus(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(msg);
			DoorStatusResPayload status = new DoorStatusResPayload();
			status.switch_state = json.optInt("switch_state");
			status.signal = json.optInt("signal");
			status.security = json.optInt("security");
			status.battery = json.optInt("battery");
			return status;
		} catch (JSONException e) {
			Logger.error(TAG, "transformRealTimeStatus:" + e);
			return null;
		}
	}
}
