package com.cydalin.core.hal.bean;

import com.cydalin.business.user.bean.User;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.command.bean.ResPayload;

/**
 * A placeholder cell in device lists (no real device behind it): it is never monitored and has no
 * cloud data, so each data request answers 1001 with null.
 */
public class FakeDevice extends Device {

	public FakeDevice(String id, int productId) {
		super(id, productId);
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
		return null;
	}
}
