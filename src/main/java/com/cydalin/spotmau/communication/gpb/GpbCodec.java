/*
 * Turns outgoing objects into bytes and splits incoming bytes into framed messages. encode
 * serialises a GpbMessage in encrypted or cipher form, depending on whether GpbLibManager reports
 * itself active, and passes any other object through as a byte array. decode looks at a header
 * made of one marker byte (0xaa) and a four-byte big-endian length that covers the whole frame,
 * header included. It returns null while a frame is incomplete and decodes the frame in the same
 * mode that encode uses.
 */
package com.cydalin.spotmau.communication.gpb;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.net.codec.Codec;
import com.cydalin.spotmau.communication.gpb.util2.BinaryUtils;

import java.nio.ByteBuffer;

public class GpbCodec implements Codec {

    @Override
    public byte[] encode(Object message) throws Exception {
        if (message instanceof GpbMessage) {
            if (GpbLibManager.getInstance().isActive()) {
                return ((GpbMessage) message).toEncryptBytes();
            } else {
                return ((GpbMessage) message).toCipherBytes();
            }
        } else {
            return (byte[]) message;
        }
    }

    @Override
    public Object decode(ByteBuffer in) throws Exception {
        byte[] data;
        byte[] dataLen;
        int totalLen = in.remaining();
        // Nothing is read until at least 22 bytes are available, so a shorter buffer falls through
        // to the final null and is left untouched.
        if (totalLen >= 22) {
            // The mark lets both the wait-for-more path and the full-frame read rewind to the
            // marker byte.
            in.mark();

            data = new byte[1];
            in.get(data);
            int headSign = BinaryUtils.bytesToIntBE(data);
            if (headSign != 0xaa) {
                SpLogger.logDebug("gpb$GpbIoProtocolCodec", "headsign=" + headSign);
                throw new Exception("数据错误,关闭连接重连!");
            }

            dataLen = new byte[4];
            in.get(dataLen);
            int msgLen = BinaryUtils.bytesToIntBE(dataLen);
            // The length counts the header itself, so any value below 5 (1 marker byte plus 4
            // length bytes) cannot describe a frame and is treated as corrupt.
            if (msgLen < data.length + dataLen.length) {
                SpLogger.logDebug("gpb$GpbIoProtocolCodec", "msgLen=" + msgLen);
                throw new Exception("数据错误,关闭连接重连!");
            }
            // Example: msgLen 100 with 60 bytes remaining rewinds the buffer and returns null, so
            // the caller keeps the bytes and retries once more data arrives.
            if (totalLen < msgLen) {
                // 继续接收数据
                in.reset();
                return null;
            }
            // After rewinding, the msgLen bytes copied out start at the marker byte, so the
            // converters receive the header as well.
            in.reset();
            data = new byte[msgLen];
            in.get(data);
            try {
                if (GpbLibManager.getInstance().isActive()) {
                    return GpbMessage.toEncryptMessage(data);
                } else {
                    return GpbMessage.toCipherMessage(data);
                }
            } catch (Exception e) {
                throw new Exception("数据错误,关闭连接!");
            }
        }

        return null;
    }
}
