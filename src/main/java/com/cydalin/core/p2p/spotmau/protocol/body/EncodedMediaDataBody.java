/*
 * Writes a data body as five TLV values in a fixed order: a version byte, a timestamp long, a key
 * byte, an online byte and a binary payload. make caches the encoded array in the inherited data
 * field, and parse fills the same fields from the decoded list by position, so the two orders must
 * match. isKeyValid and toString only read fields that parse or a caller has already set.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpVoiceBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 音视频数据
 */
public class EncodedMediaDataBody extends SpVoiceBody {

    @Override
    public byte[] make() throws IPCPacketMakeException {
        try {
            List<TLVTool.TypedValue2> valueList = new ArrayList<>();
            valueList.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.version));
            valueList.add(new TLVTool.TypedValue2(TLVTool.Type.LONG, this.timestamp));
            valueList.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.key));
            valueList.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.online));
            valueList.add(new TLVTool.TypedValue2(TLVTool.Type.BINARY, this.payload));

            data = TLVTool.encode(valueList);
        } catch(Exception e) {
            e.printStackTrace();
            throw new IPCPacketMakeException("make body error");
        }
        return data;
    }


    /**
     * Only a key of exactly 1 counts as valid; every other byte value, including 0 and negative
     * values, gives false.
     */
    @Override
    public boolean isKeyValid() {
        return (1 == key);
    }

    @Override
    public String toString() {
        return "EncodedMediaData{" +
                "online=" + online +
                ", key=" + key +
                ", t=" + timestamp +
                '}';
    }

    @Override
    public boolean parse(byte[] data, int offset, int dataLen) throws IPCPacketParseException {
        if (null == data || dataLen > 511986) {
            throw new IPCPacketParseException("invalid pkg res!!");
        }

        try {
            // If the list has fewer than five entries, or an entry has a type other than the one
            // it is cast to, the get or cast throws and the catch turns it into
            // IPCPacketParseException. Entries after the payload are ignored.
            List<Object> valueList = TLVTool.decode(data);

            int index = 0;
            this.version = (byte) valueList.get(index++);
            this.timestamp = (long) valueList.get(index++);
            this.key = (byte) valueList.get(index++);
            this.online = (byte) valueList.get(index++);
            this.payload = (byte[]) valueList.get(index++);

        } catch (Exception e) {
            e.printStackTrace();
            throw new IPCPacketParseException("parse body error");
        }
        return true;

    }
}
