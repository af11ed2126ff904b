package com.cydalin.business.device.ipc.global;

/**
 * The Yoosee friend list of the signed-in user. A new list is made on each change of user and
 * replaces the previous user's one.
 */
public class FList {

	private static FList sInstance = new FList();

	public FList() {
		sInstance = this;
	}

	public static FList getInstance() {
		return sInstance;
	}
}
