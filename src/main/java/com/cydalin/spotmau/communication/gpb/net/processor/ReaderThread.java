/*
 * Reader loop: each process call reads from the channel, joins any bytes left over from the
 * previous read, and passes the result to the session's dispatchIncoming. Whatever
 * dispatchIncoming leaves unread is kept as the receive buffer and placed in front of the next
 * read.
 */
package com.cydalin.spotmau.communication.gpb.net.processor;

import com.cydalin.spotmau.communication.gpb.net.session.SslSession;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 功能： 读线程
 */
public class ReaderThread extends IoThread {
    public ReaderThread(SslSession channel, IoProcessor processor) {
        super(channel, processor, "ReaderThread");
    }


    private void handleBuffer(SslSession session, ByteBuffer buffer) throws Exception {
        session.dispatchIncoming(buffer);
        if (buffer.hasRemaining()) {
            // The leftover is copied because the read buffer is cleared after this call. For
            // example, 6 unread bytes become a new 6-byte buffer.
            byte[] tempBuff = new byte[buffer.remaining()];
            buffer.get(tempBuff);
            session.setReceiveBuffer(ByteBuffer.wrap(tempBuff));
        } else {
            session.setReceiveBuffer(null);
        }
    }


    private void readChannel(SslSession channel) throws Exception {
        ByteBuffer buffer = channel.getReadBuffer();
        ByteBuffer receiveBuffer = channel.getReceiveBuffer();
        channel.readInto(buffer);
        ((Buffer) buffer).flip();
        // Example: 4 leftover bytes and 10 new bytes make a 14-byte buffer with the leftover
        // first, so the bytes keep their arrival order.
        if (receiveBuffer != null && receiveBuffer.hasRemaining()) {
            // 把上次剩余的数据与本次读到的数据合并
            ByteBuffer inBuffer = ByteBuffer.allocate(receiveBuffer.remaining() + buffer.remaining());
            ((Buffer) inBuffer.put(receiveBuffer).put(buffer)).flip();
            handleBuffer(channel, inBuffer);
        } else {
            handleBuffer(channel, buffer);
        }
        ((Buffer) buffer).clear();
    }

    /**
     * Called through IoProcessor.attachChannel; the empty body means attaching a channel has no
     * effect on the reader.
     */
    protected void onAttach(SslSession channel) throws Exception {

    }

    @Override
    public void process() throws Exception {
        readChannel(channel);
    }
}
