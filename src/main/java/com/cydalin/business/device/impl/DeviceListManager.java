/*
 * Implements the device-list interface on top of the DeviceCenter singleton, and most methods
 * simply forward to it; the isSyncDB flags are accepted but not used. getDeviceList returns a copy
 * of the center's list. addDeviceFoundDevice swaps a known device's local Wi-Fi channel for the
 * newly found one. transformDeviceWhenBound adds a connected remote channel, adding the device
 * first if it is unknown. Both of those then re-register the device as monitorable by removing and
 * adding it. removeAllFakeDevices scans a snapshot and removes every FakeDevice from the center.
 */
package com.cydalin.business.device.impl;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.interfaces.IDeviceListManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.FakeDevice;
import com.cydalin.core.hal.bean.LocalChannel;
import com.cydalin.core.hal.bean.RemoteChannel;
import com.cydalin.main.AppContext;

import java.util.ArrayList;
import java.util.List;

public class DeviceListManager implements IDeviceListManager {

	private static final String TAG = "DeviceListManager";
	private static final String BOUND_UID_SEPARATOR = ",";

	DeviceCenter mDevCenter = DeviceCenter.getInstance();

	@Override
	public void addDevice(Device dev, boolean isSyncDB) {
		mDevCenter.addDevice(dev);
	}

	@Override
	public void removeDevice(Device dev, boolean isSyncDB) {
		if (dev != null) {
			removeDeviceById(dev.id, isSyncDB);
		}
	}

	@Override
	public void removeDeviceById(String devId, boolean isSyncDB) {
		mDevCenter.removeDevice(devId);
	}

	@Override
	public void replaceDevice(Device devOld, Device devNew, boolean isSyncDB) {
		mDevCenter.replaceDevice(devOld, devNew);
	}

	@Override
	public void replaceDevice(String devIdOld, Device devNew, boolean isSyncDB) {
		mDevCenter.replaceDevice(devIdOld, devNew);
	}

	@Override
	public void modifyDeviceNickName(Device dev, String newNickName,
			boolean isSyncDB) {
		// A null name or device is ignored; the name is passed through StringUtils.ConverStrToUtf
		// before it is stored.
		if (newNickName == null || dev == null) {
			return;
		}
		String nickNameUtf = StringUtils.ConverStrToUtf(newNickName);
		mDevCenter.modifyDeviceNickName(dev, nickNameUtf);
	}

	@Override
	public void move(Device dev, Device devFollow, boolean isSyncDB) {
		mDevCenter.move(dev, devFollow);
	}

	@Override
	public void move(int from, int to, boolean isSyncDB) {
		mDevCenter.move(from, to);
	}

	@Override
	public List<Device> getDeviceList() {
		// A new ArrayList, so callers can change it without touching the center's list; the Device
		// objects are shared.
		ArrayList<Device> devs = new ArrayList<>();
		devs.addAll(mDevCenter.getDeviceList());
		return devs;
	}

	@Override
	public Device getDeviceById(String id) {
		return mDevCenter.getDeviceById(id);
	}

	@Override
	public void addDeviceFoundDevice(Device dev, boolean isSyncDB) {
		if (dev != null) {
			String gatewayId = NetworkUtils.getWifiSSID(AppContext
					.getInstance().getApplication());
			// The SSID is only logged here.
			LogUtils.d(TAG, "gateway :" + gatewayId);
			Device devExist = DeviceCenter.getInstance().getDeviceById(dev.id);
			// Devices the center does not already hold are ignored, and the found device is not
			// added.
			if (devExist != null) {
				// The old local Wi-Fi channel is removed first, then the found device's local
				// channel is attached to the stored device.
				devExist.removeChannel(AdapterType.LocalWifi);
				LocalChannel channel = dev.getLocalChannel();
				devExist.addChannel(channel);

				// Removing and re-adding makes the center monitor the device again with its new
				// channel set.
				mDevCenter.removeDeviceMonitorable(dev.id);
				mDevCenter.addDeviceMonitorable(DeviceCenter.getInstance()
						.getDeviceById(dev.id));
			}
		}
	}

	@Override
	public Device transformDeviceWhenBound(Device dev, User usr) {
		if (dev == null) {
			return null;
		}
		Device devExisted = mDevCenter.getDeviceById(dev.id);
		// When the device is unknown, the passed object itself is stored and used from here on.
		if (devExisted == null) {
			devExisted = dev;
			mDevCenter.addDevice(dev);
		}

		// 添加远程通道
		RemoteChannel channel = new RemoteChannel(devExisted);
		channel.setDeviceConnectState(DeviceConnectState.Connected);
		devExisted.addChannel(channel);
		mDevCenter.removeDeviceMonitorable(devExisted.id);
		mDevCenter.addDeviceMonitorable(devExisted);
		return devExisted;
	}

	@Override
	public void tranfromDeviceWhenUnbound(Device dev, User usr) {
		// do nothing
	}

	@Override
	public void saveAllCloudDevices() {
		// do nothing
	}

	@Override
	public void clearAllCloudDevices() {
		// do nothing
	}

	@Override
	public void clearAllDeviceList() {
		mDevCenter.clearAllDeviceList();
	}

	private void filterFakeDevice(ArrayList<Device> devs) {
		if (devs != null && devs.size() > 0) {
			// Walks backwards so that remove(i) does not shift entries that are still to be
			// visited.
			for (int i = devs.size() - 1; i >= 0; i--) {
				Device dev = devs.get(i);
				if (dev instanceof FakeDevice) {
					devs.remove(i);
					// Removes the device from the center by id; the true flag has no effect.
					this.removeDevice(dev, true);
				}

			}
		}
	}

	@Override
	public void removeAllFakeDevices() {
		ArrayList<Device> devs = new ArrayList<Device>();
		// Filtering a snapshot keeps the center's own list from changing while it is scanned.
		devs.addAll(mDevCenter.getDeviceList());
		filterFakeDevice(devs);
	}
}
