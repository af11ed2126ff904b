/*
 * Holds one device's id and numeric connection state as a plain mutable bean, whose two predicates
 * compare the stored code against the STATUS_ constants.
 */
package com.cydalin.spotmau.communication.gpb.bean.status;

public class DeviceStatus {
	public static final String TAG = "a";
	//0 为断开 1 为联网 2 为休眠
	public final static int STATUS_DISCONNECTED = 0;
	public final static int STATUS_CONNECTED = 1;
	public final static int STATUS_SLEEPED = 2;
	
    private String devId;
    private int status;

    /**
	 * @return the devId
	 */
	public String getDevId() {
		return devId;
	}
	
	public int getStatus() {
		return status;
	}
	
	/**
	 * True only for code 1. A code outside 0 to 2 counts as neither connected nor sleeping.
	 */
	public boolean isConnected() {
		return status == STATUS_CONNECTED;
	}
	
	public boolean isSleeped() {
		return status == STATUS_SLEEPED;
	}
	
	public void setDevId(String devId) {
		this.devId = devId;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	@Override
	public String toString() {
		return "Status{" +
                "devId='" + devId + '\'' +
                ", status=" + status +
                '}';
	}
}
