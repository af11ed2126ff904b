/*
 * Writes a body made of a type byte and an optional flag byte as TLV, and parses it back. make
 * writes the flag only when it is nonzero. parse reads a one-value list as flag 0, so a zero flag
 * survives the round trip without taking up a value.
 */
package com.cydalin.core.p2p.spotmau.protocol.body;

import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.media.SpFlagBody;
import com.cydalin.core.p2p.spotmau.protocol.TLVTool;

import java.util.ArrayList;
import java.util.List;

public class OptionalByteBody extends SpFlagBody {

	@Override
	public byte[] make() throws IPCPacketMakeException {
		try {
			List<TLVTool.TypedValue2> valueList = new ArrayList<>();
			valueList.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.type));
			// For example, type 3 with flag 0 encodes one value, while type 3 with flag 2 encodes
			// two values.
			if(0 != flag) {
				valueList.add(new TLVTool.TypedValue2(TLVTool.Type.BYTE, this.flag));
			}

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
			this.type = (byte)valueList.get(index++);
			// A one-value body means the flag was zero and left out.
			this.flag = 0;
			// Any entries after the second one are ignored.
			if(index < valueList.size()) {
				this.flag = (byte)valueList.get(index++);
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw new IPCPacketParseException("parse body error");
		}

		return true;
	}
}
