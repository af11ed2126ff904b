/*
 * Maps the one-byte codes of IPC packets to enums: each constant keeps its wire byte in a public
 * field, and the two valueOf(int) lookups turn a received code back into a constant.
 */
package com.cydalin.core.p2p.protocol;

/**
 * The enums of the IPC packet protocol: packet control type, channel and session state.
 */
public class ProtocolDefines {

	public enum SPCtrlType {
		CON((byte) 0x01),
		ACK((byte) 0x02),
		NON((byte) 0x03),
		RESET((byte) 0x04);
	
		public final byte id;

		SPCtrlType(byte id) {
			this.id = id;
		}
	
		/**
		 * Any code other than 1, 2 or 4 yields NON, so this lookup never returns null.
		 */
		public static SPCtrlType valueOf(int id){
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

	public enum SPIPCChannel {
		IOCTRL((byte) 0x00),
		AUDIO((byte) 0x02),
		VIDEO((byte) 0x03),
		ALL((byte)'c');
		public final byte id;

		SPIPCChannel(byte id) {
			this.id = id;
		}

		/**
		 * Unlike SPCtrlType.valueOf, code 1 and any unlisted code return null, so callers must
		 * check; 'c' (0x63) maps to ALL.
		 */
		public static SPIPCChannel valueOf(int id){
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

	public enum SPIPCState {
		IPC_STATE_CONNECTED((byte) 0x00),
		IPC_STATE_CONNECTING((byte) 0x01),
		IPC_STATE_IDLE((byte) 0x02);

		public final byte code;

		SPIPCState(byte code) {
			this.code = code;
		}
	}
}
