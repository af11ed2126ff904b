package com.cydalin.core.p2p.protocol;

public enum  ProtocolDefines$SPIPCChannel {
	IOCTRL((byte) 0x00),
	AUDIO((byte) 0x02),
	VIDEO((byte) 0x03),
	/**
	 * ALL uses the character 'c' as its id, which is 0x63.
	 */
	ALL((byte)'c');
	public final byte id;

	ProtocolDefines$SPIPCChannel(byte id) {
		this.id = id;
	}

	/**
	 * Returns null for 0x01 and for any unknown id, never throwing.
	 */
	public static ProtocolDefines$SPIPCChannel valueOf(int id){
		switch (id){
			case 0x00:
				return IOCTRL;
			case 0x02:
				return AUDIO;
			case 0x03:
				return VIDEO;
			case 'c':
				return ALL;
			case 0x01:
			default:
				break;
		}
		return null;
	}
}
