/*
 * Forwards device messaging to shared services. Commands are sent through the CommondQueue
 * singleton or cancelled from it by filter or tag. Key requests, binding and state queries go to
 * the Device object, or to CoapProxy when an explicit bind payload is given. When the device is
 * null, bind and query report code 1003 with no data to the callback.
 */
package com.cydalin.business.device.impl;

import com.cydalin.business.BaseBusiness;
import com.cydalin.business.device.interfaces.IDeviceMessaging;
import com.cydalin.business.user.UserManager;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.coap.bean.CBindDevReqPayload;
import com.cydalin.core.coap.bean.CTarget;
import com.cydalin.core.command.CommondQueue;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.hal.bean.Device;

public class DeviceMessaging extends BaseBusiness implements IDeviceMessaging {
	private static final String TAG = "DeviceControlBiz";
	private CommondQueue mCmdQueue;
	
	public DeviceMessaging() {
		mCmdQueue = CommondQueue.getInstance();
	}
	
	@Override
	public void sendCommond(Commond cmd) {
		mCmdQueue.send(cmd);
	}
	
	@Override
	public void cancelAll(CommondQueue.CommondFilter filter) {
		mCmdQueue.cancelAll(filter);
	}

	@Override
	public void cancelAll(Object tag) {
		mCmdQueue.cancelAll(tag);
	}
	
	@Override
	public void requestSecureKey(Device dev, short expiredTime, OnCallback<String> cb) {
		if (dev != null) {
			dev.requestSecureKey(expiredTime, cb);
			LogUtils.d(TAG, "request key #" + dev.id);
		}
	}

	@Override
	public void bindDevice(Device dev, OnCallback<String> cb) {
		if (dev == null) {
			// The callback is called directly here, so it must not be null when the device is
			// null.
			cb.onResultCallback(1003, null);
		} else {
			// The credentials come from the current user; an empty string is passed as the third
			// argument.
			String usrName = UserManager.getInstance().getCurrentUserInfo().getValidUserName();
			String pwd = UserManager.getInstance().getCurrentUserInfo().getPassword();
			dev.bindDevice(usrName, pwd, "", cb);
		}
	}

	@Override
	public void bindDevice(Device dev, CBindDevReqPayload pay, OnCallback<String> cb) {
		// The callback is adapted by method reference, and a null callback is passed on as null.
		CoapProxy.getInstance().bindDevice(new CTarget(dev), pay, cb == null ? null : cb::onResultCallback);
	}

	@Override
	public void queryDevState(Device dev, OnCallback<String> cb) {
		if (dev == null) {
			cb.onResultCallback(1003, null);
		} else {
			// The query result goes straight to the callback through a method reference.
			dev.queryRealTimeStatus(cb::onResultCallback);			
		}
	}
	
}
