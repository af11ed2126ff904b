package com.cydalin.spotmau.coredev.coap;

/**
 * Raw bytes handed to CoapManager that do not parse as a CoAP message.
 */
public class IllegalFormatException extends IllegalArgumentException {

    public IllegalFormatException(String message) {
        super(message);
    }
}
