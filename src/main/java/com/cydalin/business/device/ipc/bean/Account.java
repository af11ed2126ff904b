package com.cydalin.business.device.ipc.bean;

/**
 * The P2P account of the signed-in user for Yoosee cameras: the account number and the two
 * verify codes p2pConnect takes.
 */
public class Account {
	public String three_number;
	public int rCode1;
	public int rCode2;

	@Override
	public String toString() {
		return "Account [three_number=" + three_number + "]";
	}
}
