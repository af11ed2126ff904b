/*
 * Opens client connections that share one codec. openConnector makes a plain SocketSession, while
 * openChannel makes an SslSession bound to this session's single IoProcessor, whose threads do its
 * reading and writing. Both methods draw ids from the same counter, so ids stay distinct across
 * them.
 */
package com.cydalin.spotmau.communication.gpb.net.core;

import com.cydalin.spotmau.communication.gpb.net.processor.IoProcessor;
import com.cydalin.spotmau.communication.gpb.net.codec.Codec;
import com.cydalin.spotmau.communication.gpb.net.session.SocketSession;
import com.cydalin.spotmau.communication.gpb.net.session.SslSession;

import java.net.InetSocketAddress;

/**
 * 功能： 客户端会话类
 */
public class ClientSession extends AbstractSession {

    private IoProcessor processor;

    /**
     * The processor constructor only stores this reference, so creating it before the codec is set
     * does no harm.
     */
    public ClientSession(Codec codec) {
        this.processor = new IoProcessor(this);
        this.context = codec;
    }

    public SocketSession openConnector(InetSocketAddress address) throws Exception {
        SocketSession connector = new SocketSession(context, sessionIds.addAndGet(1));
        connector.connect(address);
        return connector;
    }

    /**
     * 建立由处理器读写的连接会话
     */
    public SslSession openChannel(InetSocketAddress address) throws Exception {
        // Every channel opened here shares the one processor created in the constructor.
        SslSession connector = new SslSession(processor, context, sessionIds.addAndGet(1));
        connector.connect(address);
        return connector;
    }
}
