/*
 * Manages one session with a device through the native P2P client. connect opens the session,
 * directly or by racing 4 attempts, then starts a send queue, a receive queue and read threads for
 * channels 1 and 2. The send queue serialises each packet and writes it on channel 1 with retries.
 * Each read thread reads a 14-byte header and the body it announces, then passes the packet on for
 * parsing and delivery to the listener. A negative write result, or the end of both read threads,
 * calls close, which acts once per connection.
 */
package com.cydalin.core.p2p.spotmau.client;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.p2p.jni.P2PClientJni;
import com.cydalin.core.p2p.jni.SessionState;
import com.cydalin.core.p2p.protocol.BaseIPCHeader;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.IPCPacketMakeException;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.PacketFactory;
import com.cydalin.core.p2p.spotmau.protocol.PacketHeader;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class P2PClient {

  /**
   * Native session id; each read thread keeps its own copy, taken when the thread is built.
   */
  private int sessionId;

  private SendQueue sendQueue;

  private ReadThread normalReadThread;
  private ReadThread videoReadThread;

  private ReceiverQueue receiveQueue;

  private PacketFactory packetFactory;

  private ClientListener listener;

  private P2PClientJni jni;

  private Thread connectThread;

  private ThreadCallback callback;

  /**
   * Read threads still running; the thread that brings it to zero closes the client.
   */
  private AtomicInteger readThreadCount = new AtomicInteger();

  /**
   * True while no connection is open. close acts only when it flips this from false to true, so
   * each connection is closed once.
   */
  private AtomicBoolean closed = new AtomicBoolean(true);


  private volatile boolean connected = false;

  /**
   * Guards connectThread so that connectAsync runs at most one connect thread at a time.
   */
  private Object lock = new Object();


  /**
   * Reason that the last read thread passes to close. It is reset to 0 for each connection and set
   * only from a negative read result.
   */
  private int closeReason = 0;

  public P2PClient(PacketFactory packetFactory, ThreadCallback callback) {
    this.packetFactory = packetFactory;
    jni = P2PClientJni.getInstance();
    this.callback = callback;
  }

  /**
   * Builds fresh queues and read threads for each connection, named after the session id.
   */
  private void startThreads() {

    sendQueue = new SendQueue("SendQueue_"+sessionId);

    receiveQueue = new ReceiverQueue("ReceiverQueue_"+sessionId);

    normalReadThread = new ReadThread("ReadThread_Normal"+sessionId, (byte) 1,sessionId);
    videoReadThread = new ReadThread("ReadThread_Video"+sessionId,(byte) 2,sessionId);

    closeReason = 0;
    normalReadThread.start();
    readThreadCount.incrementAndGet();
    videoReadThread.start();
    readThreadCount.incrementAndGet();

    sendQueue.start();
    receiveQueue.start();
  }

  private void interruptReadThreads() {

    if (normalReadThread != null) {
      normalReadThread.interrupt();
    }

    if (videoReadThread != null) {
      videoReadThread.interrupt();
    }

  }

  /**
   * connect the device.
   *
   * @param host device IP
   * @param multi is multi connect
   */
  public synchronized void connect(String host, int timeOut, boolean multi) throws ConnectException {

    // connected is set below inside this synchronized method, so a second connect fails with code
    // -1 until close clears the flag.
    if (connected) {
      throw new ConnectException(-1, "Already connected");
    }

    // Multi mode races 4 staggered attempts that share the same timeout.
    if( multi ){
      MultiConnector multiConnector = new MultiConnector(jni);
      sessionId = multiConnector.connectMulti(host, timeOut, 4);
    }else {
      sessionId = jni.connect(host, timeOut);
    }

    SpLogger.logDebug("P2PClient"," connect = "+sessionId + "  timeOut = " + timeOut);

    // A zero or negative id is a failure and becomes the exception's error code; checkConnection
    // only feeds the log line.
    if (sessionId <= 0) {
      throw new ConnectException(sessionId, "connected failed, sessionId error");
    } else {
      SessionState state = new SessionState();
      int ret = jni.checkConnection(sessionId, state);
      if (ret >= 0) {
        SpLogger.logInfo("P2PClient", host + " connect type " + state.toString());
      }
    }

    // send drops packets until connected is set, and close does nothing until closed is cleared
    // here.
    startThreads();
    connected = true;
    closed.set(false);

  }

  /**
   * Closes with a negative write result as the reason, and reports whether it did.
   */
  private boolean closeOnError(int ret) {
    if (ret < 0) {
      SpLogger.logInfo("P2PClient", "client checkNeedClose " + ret);
      close(ret);
      return true;
    } else {
      return false;
    }
  }

  public void connectAsync(final String host, final int timeOut, final boolean multi, final ConnectListener listener) {
    synchronized (lock) {
      // A call made while a connect thread is alive is ignored, and its listener is never called.
      if (connectThread == null || !connectThread.isAlive()) {
        connectThread = new Thread() {
          @Override
          public void run() {
            try {
              connect(host, timeOut,multi);
              listener.onConnected();
            } catch (ConnectException e) {
              e.printStackTrace();
              // The code is -1 when the client is already connected, and otherwise the
              // non-positive session id.
              listener.onConnectFailed(e.getErrCode(), e.getMessage());
            }
          }
        };
        connectThread.start();
      }
    }
  }

  public void close(int reason) {

    // Teardown order: native close, then the read threads, the queues and the flag, and last the
    // listener with the reason.
    if (closed.compareAndSet(false, true)) {
      int ret = jni.close(sessionId);
      SpLogger.logDebug("P2PClient", this + " close :" + sessionId + ",ret:" + ret);
      interruptReadThreads();
      sendQueue.stop();
      receiveQueue.stop();
      connected = false;
      // The listener has to be set before connect, because it is called here without a null check.
      listener.onClosed(reason);
    }
  }

  /**
   * Packets sent while not connected are dropped without notice.
   */
  public void send(IPCPacket packet) {
    if (connected) {
      sendQueue.enqueue(packet);
    }
  }

  public void setListener(ClientListener listener) {
    this.listener = listener;
  }

  class SendQueue extends MessageQueue {

    public SendQueue(String name) {
      super(name);
    }

    /**
     * make fills packet.bytes. A make failure drops only this packet, while a negative write
     * result closes the client.
     */
    @Override
    public void handle(IPCPacket packet) {

        try {
          packet.make();
          int ret = receiveRetry(packet.bytes,3);
          closeOnError(ret);
        } catch (IPCPacketMakeException e) {
          e.printStackTrace();
        }

    }

    @Override
    protected void onStopped() {
      super.onStopped();
      SpLogger.logInfo("P2PClient","SendQueue end ====");
    }
  }

  public int getSessionId(){
    return sessionId;
  }

  /**
   * writeData 重试机制
   */
  private int receiveRetry( byte[] data,int reTry ) {

    // Channel 1, 3000 ms per try. A short, non-negative write sends the bytes not yet written while
    // tries remain; e.g. reTry 3 allows 3 writes. The bytes written in all are returned, even if
    // short, or the error that a write returns.
    int ret = jni.writeData(sessionId, (byte) 1, data, data.length, 3000);
    reTry -- ;
    if (ret < data.length && ret >= 0 && reTry > 0 ) {
      int rest = receiveRetry(Arrays.copyOfRange(data, ret, data.length),reTry);
      // An error on a later try replaces the count, so 10 bytes written and then -3 gives -3.
      ret = rest < 0 ? rest : ret + rest;
    }
    return ret;
  }

  /**
   * Reads until len bytes fill buffer from index 0. After a short read, the rest goes into a
   * temporary array that is copied in at offset. E.g. len 14 read as 10 then 4 returns 14. A
   * negative read returns that error; a len of 0 or below reads nothing and returns 0.
   */
  private int readFully(int sessionID, byte channel, byte[] buffer, int len, int timeOut) throws InterruptedException {
    byte[] bf2 = buffer;
    int ret = 0;
    int offset = 0;
    // A read of 0 bytes leaves len as it was, so the same request repeats.
    while (len > 0) {

      if (bf2 == null) {
        bf2 = buffer;
      }

      ret = jni.readData(sessionID, channel, bf2, len, timeOut);
      if (ret == len) {
        if (bf2 != buffer) {
          System.arraycopy(bf2, 0, buffer, offset, ret);
        }
        return ret + offset;
      } else if (ret < 0) {
        return ret;
      } else if (ret < len && ret > 0) {
        System.arraycopy(bf2, 0, buffer, offset, ret);
        len = len - ret;
        // readData fills from index 0. Each remainder therefore lands in a new array of that size
        // and is copied in at offset.
        bf2 = new byte[len];
        offset = offset + ret;
      }
    }
    return ret;
  }

  class ReceiverQueue extends MessageQueue {

    public ReceiverQueue(String name) {
      super(name);
    }

    @Override
    protected void onStopped() {
      super.onStopped();
      if (callback != null) {
        callback.onStop();
      }
      SpLogger.logInfo("P2PClient","ReceiverQueue end ====");
    }

    @Override
    protected void onStarted() {
      super.onStarted();
      if (callback != null) {
        callback.onStart();
      }
    }

    /**
     * Parses the body bytes that a read thread stored. With no listener the packet is dropped
     * unparsed, and a parse failure drops it as well.
     */
    @Override
    public void handle(IPCPacket packet) {
      if (listener != null) {
        try {
          packet.parse(packet.body.data, 0, packet.body.data.length);
          listener.onReceive(packet);
          SpLogger.logDebug("P2PClient","onClientReceive ==========  " +packet.toString());
        } catch (IPCPacketParseException e) {
          e.printStackTrace();
        }
      }
    }
  }

  class ReadThread extends Thread {

    /**
     * One buffer per read thread, reused for every header and body. This is why bodies are copied
     * out, and why a body longer than the buffer ends the thread.
     */
    private byte[] bf = new byte[512000];

    private int sessionId;

    private byte channel;

    public ReadThread(String threadName,byte channel,int sid){
      super(threadName);
      this.channel = channel;
      this.sessionId = sid;
    }

    public void run() {
      // jni.stop runs after the loop however the loop ends, because the catch only logs.
      jni.start(512000);
      try{
        while (!isInterrupted()) {

          //read package's header
          int ret = readFully(sessionId, channel, bf, 14, 3000);

          SpLogger.logDebug("P2PClient","client readNative header" + ret+",ch:"+channel+",sid:"+sessionId);

          // A negative read records the reason and interrupts both read threads, so the other
          // thread leaves its loop at its next check.
          if (ret < 0) {
            closeReason = ret;
            interruptReadThreads();
            break;
          }

          BaseIPCHeader header = packetFactory.newHeader();
          try {

            header.parse(bf, 0, ret);
            int msgID = -1;
            if(header instanceof PacketHeader){
              msgID = ((PacketHeader) header).sequence;
            }

            SpLogger.logDebug("P2PClient","readNative header  " + header.toString()+",ch:"+channel+",msgId:"+msgID+",sid:"+sessionId);

          } catch (IPCPacketParseException e) {
            SpLogger.logError("P2PClient","parse header:"+ e.toString()+",ch:"+channel+",sid:"+sessionId);
            interruptReadThreads();
            break;
          }

          //read package body
          IPCPacket packet = packetFactory.newPacketFromHeader(header);
          // A header whose packet has no body is read alone and never reaches the receive queue.
          if (packet.body != null) {
            if (header.bodyLength < 0 || header.bodyLength > bf.length) {
              SpLogger.logError("P2PClient","invalid bodyLen:"+header.bodyLength+",ch:"+channel+",sid:"+sessionId);
              interruptReadThreads();
              break;
            }
            ret = readFully(sessionId, channel, bf, header.bodyLength, 3000);

            SpLogger.logDebug("P2PClient","client readNative body " + ret+",ch:"+channel+ ",bodyLen:"+header.bodyLength+",sid:" + sessionId);
            if (ret < 0) {
              interruptReadThreads();
              closeReason = ret;
              break;
            }

            // The body is copied out because bf is overwritten by the next header read.
            byte[] data = new byte[ret];
            System.arraycopy(bf, 0, data, 0, ret);
            packet.body.data = data;
            receiveQueue.enqueueSync(packet);
          }
        }
      }catch (InterruptedException e){
        SpLogger.logError("P2PClient","interrupted:"+e.toString()+",sid:"+sessionId);
      }

      jni.stop();
      // The last read thread to end, on either channel, closes the client with closeReason. A
      // parse error or a bad length leaves the reason at 0 unless a read failed.
      int remain = readThreadCount.decrementAndGet();
      SpLogger.logDebug("P2PClient","client ReadThread end ====,ch:"+channel+",sid:"+sessionId+",read retain:"+remain);
      if( remain <= 0 ){
        readThreadCount.set(0);
        close(closeReason);
      }
    }

  }
}
