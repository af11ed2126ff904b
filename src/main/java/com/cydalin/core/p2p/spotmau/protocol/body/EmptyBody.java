/*
 * A body with no content: parse accepts any input without reading it, and make stores and returns
 * a zero-length array.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpEmptyBody;

public class EmptyBody extends SpEmptyBody {
    @Override
    public boolean parse(byte[] data, int offset, int len) throws IPCPacketParseException {
        return true;
    }

    @Override
    public byte[] make() throws IPCPacketMakeException {
        // A new array is made on each call.
        this.data = new byte[0];
        return this.data;
    }
}
