package com.cydalin.core.p2p.protocol;

/**
 * Thrown when an IPC packet (header or body) cannot be built into bytes.
 */
public class IPCPacketMakeException extends Exception {

    private static final long serialVersionUID = 1L;

    public IPCPacketMakeException(String message) {
        super(message);
    }
}
