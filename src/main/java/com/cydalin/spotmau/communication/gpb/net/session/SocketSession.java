/*
 * Plain TCP blocking request/reply connection. The caller calls connect first, which opens the
 * socket and keeps its streams. Then each sendAndReceive writes one encoded message and blocks
 * until SslSession.readReply has built a whole reply through the same codec. The connected flag is
 * checked to refuse a second connect.
 */
package com.cydalin.spotmau.communication.gpb.net.session;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.communication.gpb.communitcation.exception.IsConnectionedException;
import com.cydalin.spotmau.communication.gpb.net.core.GpbConfig;
import com.cydalin.spotmau.communication.gpb.net.codec.Codec;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketSession implements Session {
    private Socket socket;
    private OutputStream output;
    private InputStream input;
    public AtomicBoolean connected = new AtomicBoolean(false);
    private Codec codec;
    public int sessionId;


    public SocketSession(Codec codec, int sessionId) {
        this.codec = codec;
        this.sessionId = sessionId;
    }

    /**
     * 建立socket连接
     *
     * @param remoteAddress
     * @throws IsConnectionedException
     */
    public void connect(SocketAddress remoteAddress) throws Exception {
        if (isConnected()) {
            throw new IsConnectionedException("session异常");
        }
        // Both the read timeout and the connect timeout are twice the configured timeout; with a
        // timeout of 10000 each becomes 20000 ms, so a stalled reply ends in a
        // SocketTimeoutException.
        socket = new Socket();
        socket.setSoTimeout((int) GpbConfig.getInstance().timeout * 2);
        socket.connect(remoteAddress, (int) GpbConfig.getInstance().timeout * 2);
        output = socket.getOutputStream();
        input = socket.getInputStream();
    }

    public Object sendAndReceive(Object msg) throws Exception {
        SpLogger.logDebug("gpb$IoSession", "start send message");
        send(msg);
        SpLogger.logDebug("gpb$IoSession", "start read response");
        // Reply framing is shared with the TLS session, so both kinds of session assemble partial
        // reads the same way.
        return SslSession.readReply(input, codec);
    }

    @Override
    public long getSessionId() {
        return sessionId;
    }


    public boolean isConnected() {
        return connected.get();
    }

    /**
     * 发送消息
     *
     * @param msg
     * @throws Exception
     */
    public void send(Object msg) throws Exception {
        output.write(codec.encode(msg));
    }

    /**
     * 关闭session
     */
    public void close() throws Exception {
        // Setting the socket to null makes a second close do nothing.
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

}
