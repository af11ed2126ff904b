/*
 * Writer loop: blocks for the next byte array in the session's out queue, packs it and possibly
 * more queued arrays into the channel's write buffer, writes the buffer out, then writes any array
 * that did not fit. writeLoop catches every exception itself, so IoThread's SocketException branch
 * never sees writer errors. An IOException here closes the channel and reports a CloseException
 * instead.
 */
package com.cydalin.spotmau.communication.gpb.net.processor;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.communication.gpb.communitcation.exception.CloseException;
import com.cydalin.spotmau.communication.gpb.net.session.SslSession;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 功能： 写线程
 */
public class WriterThread extends IoThread {
    public WriterThread(SslSession channel, IoProcessor processor) {
        super(channel, processor, "WriterThread");
    }

    private void writeLoop(SslSession channel) {
        try {
            ByteBuffer buffer = channel.getWriteBuffer();
            SpLogger.logDebug("GPB:WriterProcessor->", "WriterProcessor:write...");
            while (true) {
                byte[] temp = channel.getOutQueue().take(); // 阻塞获取
                if (temp == null) {
                    return;
                }
                SpLogger.logDebug("GPB:WriterProcessor->", "write: take bt=" + temp.length);
                // 尝试将队列内的数据塞入缓冲以减少写入次数
                do {
                    // An array that does not fit is kept as the payload and written after the
                    // buffer is flushed, so queue order is kept. An array larger than the buffer's
                    // whole capacity always takes this path.
                    if (buffer.remaining() < temp.length) { // 如果缓冲已满, 暂时跳出去写出一波出去
                        channel.setPayload(temp); // 保存本次从阻塞队列取得的数据
                        break; // 开始写出
                    }
                    buffer.put(temp);
                    // Batching continues only while fewer than 100 bytes of room remain. With a
                    // 1024-byte buffer, putting a 300-byte array leaves 724, so the loop stops and
                    // those 300 bytes are written alone.
                    if (buffer.remaining() >= 100) {
                        break;
                    }
                } while ((temp = channel.getOutQueue().poll()) != null);    // 将阻塞队列取得的数据倒入缓冲
                int position = buffer.position();
                if (position > 0) {
                    ((Buffer) buffer).flip();
                    // write may send only part of the buffer, so it repeats until nothing remains.
                    while (buffer.hasRemaining()) {
                        channel.write(buffer);
                    }
                    ((Buffer) buffer).clear();
                }
                /*
                 * 由于 payload 可能存在数据 (buffer 已经满了而从阻塞队列取到的数据)
                 * 所以需要处理payload中的数据
                 */
                if (channel.getPayload() != null) {
                    ByteBuffer tmpBuff = ByteBuffer.wrap(channel.getPayload());
                    while (tmpBuff.hasRemaining()) {
                        channel.write(tmpBuff);
                    }
                    channel.setPayload(null); // 清空
                }
            }
        } catch (InterruptedException e) {
            // An interrupt stops the thread. A failed write closes the session, which stops both
            // threads and, as a failed read does, starts a relogin. Other exceptions are logged,
            // and IoThread.run then calls writeLoop again.
            running.set(false);
            SpLogger.logError("GPB:WriterProcessor->", "中断写线程:" + e.getMessage());
        } catch (Exception exp) {
            try {
                SpLogger.logError("GPB:WriterProcessor->", "处理写异常:" + exp);
                ((Buffer) channel.getWriteBuffer()).clear();
                // Clearing the buffer and payload discards unsent bytes, so the next writeLoop
                // call starts empty.
                channel.setPayload(null);
                if (exp instanceof IOException) {
                    channel.close();
                    processor.getSession().getHandler().exceptionCaught(channel, new CloseException(exp));
                }
            } catch (Exception e) {
                SpLogger.logError(e.getMessage());
            }
        }
    }

    @Override
    public void process() {
        this.writeLoop(channel);
    }
}
