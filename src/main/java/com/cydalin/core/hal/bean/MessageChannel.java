package com.cydalin.core.hal.bean;

import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

/**
 * One way of reaching a device (local Wi-Fi, cloud, bluetooth ...) with its connect state. A state
 * change is reported to connectListener with the state before it.
 */
public abstract class MessageChannel {

	public interface OnDevConnectionListener {
		void onDevConnectionChanged(Device dev, AdapterType adapterType, DeviceConnectState oldState);
	}

	protected final Device device;
	protected AdapterType adapterType = AdapterType.None;
	private DeviceConnectState connectState = DeviceConnectState.Waiting;
	public OnDevConnectionListener connectListener;

	public MessageChannel(Device dev) {
		this.device = dev;
	}

	public abstract boolean isValid();

	public AdapterType getAdapterType() {
		return adapterType;
	}

	public Device getDevice() {
		return device;
	}

	public synchronized DeviceConnectState getDeviceConnectState() {
		return connectState;
	}

	public boolean isConnected() {
		return DeviceConnectState.Connected.equals(getDeviceConnectState());
	}

	/**
	 * Null and unchanged states are ignored, so the listener hears only real changes.
	 */
	public void setDeviceConnectState(DeviceConnectState state) {
		DeviceConnectState old;
		synchronized (this) {
			if (state == null || state.equals(connectState)) {
				return;
			}
			old = connectState;
			connectState = state;
		}
		OnDevConnectionListener listener = connectListener;
		if (listener != null) {
			listener.onDevConnectionChanged(device, adapterType, old);
		}
	}

	@Override
	public String toString() {
		return "C [type=" + adapterType + ", con=" + connectState + "]";
	}
}
