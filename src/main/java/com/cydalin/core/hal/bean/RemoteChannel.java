package com.cydalin.core.hal.bean;

/**
 * The device reached through the cloud (xmpp).
 */
public class RemoteChannel extends MessageChannel {

	public RemoteChannel(Device dev) {
		super(dev);
		adapterType = AdapterType.Remote;
	}

	@Override
	public boolean isValid() {
		return true;
	}
}
