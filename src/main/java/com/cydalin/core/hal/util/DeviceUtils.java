package com.cydalin.core.hal.util;

import android.text.TextUtils;

import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.LocalChannel;
import com.cydalin.main.AppContext;

import java.lang.ref.Reference;
import java.util.List;

/**
 * Lookups in device and listener lists, and whether a device may be reached on the LAN.
 */
public class DeviceUtils {

	/** Index of the device with id, or -1. */
	public static int indexOfDevicesById(List<? extends Device> devices, String id) {
		if (devices == null || id == null) {
			return -1;
		}
		for (int i = 0; i < devices.size(); i++) {
			Device dev = devices.get(i);
			if (dev != null && id.equals(dev.id)) {
				return i;
			}
		}
		return -1;
	}

	/** Index of the reference that holds obj (the very object), or -1. */
	public static <T> int indexofSoftReferenceObject(List<? extends Reference<? extends T>> refs, T obj) {
		if (refs == null || obj == null) {
			return -1;
		}
		for (int i = 0; i < refs.size(); i++) {
			Reference<? extends T> ref = refs.get(i);
			if (ref != null && ref.get() == obj) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True when the phone is on the Wi-Fi the device was found on (the channel's gateway).
	 */
	public static boolean isDeviceOnEthernet(LocalChannel channel) {
		if (channel == null || TextUtils.isEmpty(channel.gatewayId)) {
			return false;
		}
		return channel.gatewayId.equals(NetworkUtils.getWifiSSID(AppContext.getInstance().getApplication()));
	}

	public static boolean isDeviceLocalEnable(Device dev) {
		return dev != null && isDeviceLocalEnable(dev, isDeviceOnEthernet(dev.getLocalChannel()));
	}

	/**
	 * The LAN may be used for the device when the phone shares its network and the device's
	 * session key is known (commands on the LAN are encrypted with it).
	 */
	public static boolean isDeviceLocalEnable(Device dev, boolean isOnEthernet) {
		return dev != null && isOnEthernet && CoapProxy.getInstance().hasSecureKey(dev.id);
	}
}
