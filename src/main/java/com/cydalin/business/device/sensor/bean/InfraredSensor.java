/*
 * Infrared sensor device. It has no extended or secure data, so all four data requests answer at
 * once with code 1001 and null. Its real-time status JSON is mapped by Gson onto a
 * DetectStatusResPayload.
 */
package com.cydalin.business.device.sensor.bean;

import com.google.gson.Gson;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.hal.bean.SecureData;

public class InfraredSensor extends Device {

	public InfraredSensor(String id) {
		super(id, ProductType.SensorInfrared.id);
	}

	@Override
	public void reqExtendData(ResultCallback<ExtendData> callback) {

		// 无扩展数据
		if (callback != null) {
			// Answers synchronously with 1001; no request is made.
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqSecureData(User user,
			ResultCallback<SecureData> callback) {

		// 无安全数据
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqUpdateExtendData(User user,
			ResultCallback<Boolean> callback) {

		// 无扩展数据
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqUpdateSecureData(User user,
			ResultCallback<Boolean> callback) {

		// 无安全数据
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public ResPayload transformRealTimeStatus(String msg) {

		// Null gives null; Gson fills matching fields, leaves missing ones at 0, and throws on
		// malformed JSON.
		if (msg != null) {

			return new Gson().fromJson(msg, DetectStatusResPayload.class);
		}

		return null;
	}
}
