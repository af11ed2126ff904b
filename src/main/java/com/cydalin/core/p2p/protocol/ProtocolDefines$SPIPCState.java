package com.cydalin.core.p2p.protocol;

/**
 * Each state carries a one-byte code, and there is no lookup from code back to state.
 */
public enum ProtocolDefines$SPIPCState {
	IPC_STATE_CONNECTED((byte) 0x00),
	IPC_STATE_CONNECTING((byte) 0x01),
	IPC_STATE_IDLE((byte) 0x02);

	public final byte code;

	ProtocolDefines$SPIPCState(byte code) {
		this.code = code;
	}
}
