package com.cydalin.business.family.bean;

/**
 * A photo a camera captured for a detection log.
 */
public class IPCCapInfo {
	public String url;

	@Override
	public String toString() {
		return "IPCCapInfo [url=" + url + "]";
	}
}
