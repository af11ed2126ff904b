package com.cydalin.core.hal.bean;

/**
 * Whether a found device is bound, and to whom.
 */
public class DeviceBoundInfo {

	public enum BoundState {
		/** bound to this user */
		Bound,
		/** bound through the web only, not to this user */
		BoundWeb,
		Unbound
	}

	public String devId;
	public BoundState state = BoundState.Unbound;

	public DeviceBoundInfo(String devId, BoundState state) {
		this.devId = devId;
		this.state = state;
	}

	@Override
	public String toString() {
		return "DeviceBoundInfo [devId=" + devId + ", state=" + state + "]";
	}
}
