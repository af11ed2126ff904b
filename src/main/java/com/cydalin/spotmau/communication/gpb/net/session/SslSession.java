/*
 * TLS connection that supports two styles of traffic. In the blocking style, sendAndReceive writes
 * a message and waits for one reply. In the queued style, send only encodes into outQueue, and
 * dispatchIncoming decodes received bytes and hands each message to the IoProcessor. attach ties
 * this session to that processor. connect opens the socket and sets the connected flag, which send
 * and dispatchIncoming require before they do anything. close shuts down the processor and the
 * socket and clears the flag.
 */
package com.cydalin.spotmau.communication.gpb.net.session;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.communication.gpb.communitcation.exception.IsConnectionedException;
import com.cydalin.spotmau.communication.gpb.communitcation.ssl.SpotmauX509TrustManager;
import com.cydalin.spotmau.communication.gpb.net.core.GpbConfig;
import com.cydalin.spotmau.communication.gpb.net.processor.IoProcessor;
import com.cydalin.spotmau.communication.gpb.net.codec.Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 基于tls协议，消息的发送接收。
 */
public class SslSession implements Session {
    private IoProcessor handler;
    public AtomicBoolean connected = new AtomicBoolean(false);
    public AtomicBoolean loggedIn = new AtomicBoolean(false);
    /**
     * The buffer size is read from the config once, when the object is built, so both fixed
     * buffers keep that capacity.
     */
    private int bufferSize = GpbConfig.getInstance().bufferSize;
    private ByteBuffer readBuffer = ByteBuffer.allocate(bufferSize);
    private ByteBuffer writeBuffer = ByteBuffer.allocate(bufferSize);
    private ByteBuffer receiveBuffer;
    private SSLSocket socket;
    private OutputStream output;
    private InputStream input;
    /**
     * Encoded outgoing messages wait here. They reach the socket only when whoever holds
     * getOutQueue takes them.
     */
    private LinkedBlockingQueue<byte[]> outQueue = new LinkedBlockingQueue<>();
    public long sessionId;
    private byte[] payload;
    private Codec codec;
    private SSLSocket createTlsSocket() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {

        // The TLS context is built from this single trust manager; with null key managers, no
        // client certificate is offered.
        TrustManager[] trustManagers = new TrustManager[]{
                new SpotmauX509TrustManager()
        };

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, null);
        SSLSocketFactory factory = context.getSocketFactory();
        return (SSLSocket) factory.createSocket();
    }
    public void setPayload(byte[] data) {
        this.payload = data;
    }

    public class HandshakeListener implements HandshakeCompletedListener {

        @Override
        public void handshakeCompleted(HandshakeCompletedEvent event) {
            SpLogger.logDebug("gpb$IoSSLSession", "Handshake finished successfully");
        }
    }
    /**
     * Reads up to the buffer's capacity, not its remaining space, so put throws
     * BufferOverflowException unless the buffer has room for a full read. End of stream is turned
     * into a SocketException.
     */
    public void readInto(ByteBuffer buffer) throws IOException {
        InputStream inputStream = socket.getInputStream();
        byte[] data = new byte[buffer.capacity()];
        int len = inputStream.read(data);
        SpLogger.logDebug("gpb$IoSSLSession", "read: len=" + len);
        if (len == -1) {// 发生错误，连接断开
            throw new SocketException("inputstream read return -1 ! session.hashcode=" + this.hashCode());
        }
        byte[] received = new byte[len];
        System.arraycopy(data, 0, received, 0, len);
        buffer.put(received);
    }

    public ByteBuffer getReceiveBuffer() {
        return receiveBuffer;
    }

    /**
     * 协议数据
     *
     * @return
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * 接收数据对象
     *
     * @return
     */
    public ByteBuffer getReadBuffer() {
        return readBuffer;
    }

    /**
     * 发送数据缓存列队
     *
     * @return
     */
    public LinkedBlockingQueue<byte[]> getOutQueue() {
        return outQueue;
    }

    /**
     * 发送数据对象
     *
     * @return
     */
    public ByteBuffer getWriteBuffer() {
        return writeBuffer;
    }

    /**
     * SslSession构造函数
     *
     * @param ioProcessor
     * @param codec
     * @param sessionId
     */
    public SslSession(IoProcessor ioProcessor, Codec codec, int sessionId) {
        handler = ioProcessor;
        this.codec = codec;
        this.sessionId = sessionId;
    }


    @Override
    public long getSessionId() {
        return sessionId;
    }

    /**
     * 绑定handler
     *
     * @throws Exception
     */
    public void attach() throws Exception {
        // Initialises, starts and then attaches the processor, in that order, all with this
        // session.
        handler.initialize(this);
        handler.start();
        handler.attachChannel(this);
    }

    /**
     * 开始建立tls连接
     *
     * @param remoteAddress
     * @throws IsConnectionedException
     */
    public void connect(SocketAddress remoteAddress) throws Exception {
        if (isConnected()) {
            throw new IsConnectionedException("session异常");
        }
        socket = createTlsSocket();
        // Reads may block for three times the configured timeout, and the connect for twice it;
        // with a timeout of 10000 that is 30000 ms and 20000 ms.
        socket.setSoTimeout((int) GpbConfig.getInstance().timeout * 3);
        // TCP no-delay sends small messages at once instead of holding them back to merge with
        // later ones.
        socket.setSendBufferSize(1024);
        socket.setTcpNoDelay(true);
        SpLogger.logDebug("gpb$IoSSLSession", "start connect tls ");
        socket.connect(remoteAddress, (int) GpbConfig.getInstance().timeout * 2);
        // An SSLSocket starts its handshake on the first read or write, so adding the listener
        // here, before any I/O, still lets it see that handshake.
        socket.addHandshakeCompletedListener(new HandshakeListener());
        output = socket.getOutputStream();
        input = socket.getInputStream();
        // The flag is set only after both streams are obtained, so send and dispatchIncoming never
        // run against a half-opened socket.
        setConnected(true);
    }

    public void setReceiveBuffer(ByteBuffer readBuffer) {
        receiveBuffer = readBuffer;
    }

    /**
     * 发送ByteBuffer
     *
     * @param writeBuffer
     */
    public void write(ByteBuffer writeBuffer) throws IOException {
        // Copies limit() bytes, so the buffer must have been flipped to position 0; any other
        // position makes get throw BufferUnderflowException.
        byte[] data = new byte[writeBuffer.limit()];
        writeBuffer.get(data);
        SpLogger.logDebug("gpb$IoSSLSession", "write: data=" + data.length);
        output.write(data);
    }



    public Object sendAndReceive(Object msg) throws Exception {
        output.write(codec.encode(msg));
        return readReply(input, codec);
    }

    /**
     * A reply may take several reads or be longer than one; reads go on until it is whole.
     */
    static Object readReply(InputStream input, Codec codec) throws Exception {
        // Each pass appends new bytes and decodes everything received so far. A null from the
        // codec means the reply is not yet complete. For example, a 1500-byte reply arriving as
        // 1024 then 476 bytes decodes to null after the first read and to a message after the
        // second. End of stream is an IOException.
        byte[] inputByte = new byte[1024];
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Object reply = null;
        while (reply == null) {
            int len = input.read(inputByte);
            if (len < 0) {
                throw new IOException();
            }
            received.write(inputByte, 0, len);
            reply = codec.decode(ByteBuffer.wrap(received.toByteArray()));
        }
        return reply;
    }


    public boolean isConnected() {
        return connected.get();
    }


    public void send(Object msg) throws Exception {
        // Nothing is sent and no error is raised when the session is disconnected, the codec is
        // missing or encoding gives null.
        if (isConnected()) {
            Codec codec = this.codec;
            if (codec != null) {
                byte[] data = codec.encode(msg);
                if (data != null) {
                    outQueue.offer(data);
                }
            }
        }
    }


    public void dispatchIncoming(ByteBuffer in) throws Exception {
        if (!isConnected()) {
            return;
        }

        if (codec == null) return;

        // Several messages may arrive in one buffer, so decoding repeats until the bytes run out.
        // A null stops the loop and leaves the incomplete tail in the buffer, past its position.
        while (in.hasRemaining()) {
            Object obj = codec.decode(in);
            if (obj == null) break;
            handler.dispatch(this, obj);
        } //end while
    }

    /**
     * 关闭session
     */
    public void close() {
        try {
            handler.attachChannel(this);
            // A live session shuts its processor down before its socket is closed. Otherwise only
            // the socket is closed. Errors are logged, never thrown, so close always returns.
            if (connected.get() && socket != null) {
                SpLogger.logDebug("gpb$IoSSLSession", "Close session:" + getSessionId());
                handler.shutdown(null);
                socket.close();
            } else if (socket != null) {
                socket.close();
            }
            if (isConnected()) {
                setConnected(false);
            }
        } catch (Exception e) {
            SpLogger.logError(e.getMessage());
        }

    }

    public void setConnected(boolean connected) {
        this.connected.set(connected);
    }

    /**
     * Marks that the server accepted the login on this connection.
     */
    public void markLoggedIn() {
        loggedIn.set(true);
    }


}
