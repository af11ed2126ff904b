/*
 * Door-contact sensor device. It has no extended or secure data, so all four data requests answer
 * at once, before returning, with code 1001 and null. Its real-time status JSON is mapped by Gson
 * onto a DoorStatusResPayload from the door package.
 */
package com.cydalin.business.device.sensor.bean;

import com.google.gson.Gson;
import com.cydalin.business.device.door.bean.DoorStatusResPayload;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.hal.bean.SecureData;

public class DoorContact extends Device {

	public DoorContact(String id) {
		super(id, ProductType.SensorDoorContact.id);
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

		// Null gives null; Gson fills fields whose names match JSON keys, leaves the rest at
		// defaults, and throws on malformed JSON.
		if (msg != null) {

			return new Gson().fromJson(msg,DoorStatusResPayload.class);
		}

		return null;
	}
}
