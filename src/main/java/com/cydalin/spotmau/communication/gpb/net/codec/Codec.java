/*
 * Converts message objects to wire bytes and back for the sessions.
 */
package com.cydalin.spotmau.communication.gpb.net.codec;

import java.nio.ByteBuffer;

public interface Codec {

    Object decode(ByteBuffer buffer) throws Exception;

    byte[] encode(Object data) throws Exception;

}
