package com.cydalin.core.p2p.protocol;

public enum ProtocolDefines$SPCtrlType {
	CON((byte) 0x01),
	ACK((byte) 0x02),
	NON((byte) 0x03),
	RESET((byte) 0x04);
	
	public final byte id;

	ProtocolDefines$SPCtrlType(byte id) {
		this.id = id;
	}
	
	/**
	 * Overloads the name-based valueOf; any unknown id maps to NON instead of failing.
	 */
	public static ProtocolDefines$SPCtrlType valueOf(int id){
		switch (id) {
			case 0x01:
				return CON;
			case 0x02:
				return ACK;
			case 0x04:
				return RESET;
			case 0x03:
			default:
				return NON;
		}
	}
}
