/*
 * Writes a body as a list of three TLV values in a fixed order: a type byte, a timestamp long and
 * a binary payload. make stores the encoded bytes in the inherited data field and also returns
 * them. parse turns away null input and over-long lengths, then decodes the whole array and reads
 * the values back by position, so both methods must keep the same order.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpTimedDataBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Body is three TLV values in a fixed order: type byte, timestamp long, then binary payload. The
 * parse method reads them back in the same order.
 */
public class ByteLongBinaryBody extends SpTimedDataBody {

	@Override
	public byte[] make() throws IPCPacketMakeException {
		try {
			List<TLVTool.TypedValue2> valueList = new ArrayList<>();
			valueList.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.type));
			valueList.add(new TLVTool.TypedValue2(TLVTool.Type.LONG, this.timeStamp));
			valueList.add(new TLVTool.TypedValue2(TLVTool.Type.BINARY, this.payload));

			data = TLVTool.encode(valueList);
		} catch(Exception e) {
			e.printStackTrace();
			throw new IPCPacketMakeException("make body error");
		}

		return data;
	}

	@Override
	public boolean parse(byte[] data, int offset, int dataLen) throws IPCPacketParseException {
		if(null == data || dataLen > 511986) {
			throw new IPCPacketParseException("invalid pkg res!!");
		}

		try {
			List<Object> valueList = TLVTool.decode(data);

			int index = 0;
			// The casts need the decoded entries to be a boxed Byte, a Long and a byte[] in that
			// order. A shorter list or a different boxed type throws here, and the catch reports
			// it as IPCPacketParseException.
			this.type = (byte)valueList.get(index++);
			this.timeStamp = (long)valueList.get(index++);
			this.payload = (byte[])valueList.get(index);
		} catch(Exception e) {
			e.printStackTrace();
			throw new IPCPacketParseException("parse body error");
		}

		return true;
	}
}
