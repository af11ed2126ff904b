package com.cydalin.core.p2p.protocol;

/**
 * Thrown when received bytes do not hold a valid IPC packet (header or body).
 */
public class IPCPacketParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public IPCPacketParseException(String message) {
        super(message);
    }
}
