package com.cydalin.business.device.ipc.data;

/**
 * A Yoosee camera as the P2P side knows it: its contact id and password, and the flag it
 * announced when found on the LAN.
 */
public class Contact {
	public String contactId;
	public String contactPassword;
	public int flag;

	@Override
	public String toString() {
		return "Contact [contactId=" + contactId + ", flag=" + flag + "]";
	}
}
