package com.cydalin.spotmau.coredev.coap;

/**
 * The options of a command to a device, as a Command carries them.
 */
public class CoapRequest extends CoapClientInfo {
}
