/*
 * Sends the phone's Wi-Fi SSID and password to a device over UDP as a CoAP message, then waits for
 * the device's CoAP reply. requestPairing stores the credentials and lazily creates the shared
 * socket and two worker threads. It starts them and arms a timeout timer. The send thread resends
 * the packet every two seconds while the receive thread parses replies. Both loops run while the
 * shared finding flag is set. startPairing ends a session by clearing that flag, interrupting the
 * threads, closing the socket and cancelling the timer, and results are posted to the main thread.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.api.PairingSession;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.payload.FindDeviceRes;
import com.cydalin.spotmau.coredev.coap.payload.WifiConfigPayload;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.californium.core.coap.CoAP;

public class DeviceApHelper implements PairingSession {

    /**
     * 配网报文发送地址
     */
    private static final String FIND_DEVICE_ADDRESS_STRING = "192.168.10.99";
    private static final int FIND_DEVICE_PORT = 9999;
    private InetAddress address;
    /**
     * Volatile because both worker threads read it while startPairing closes it and nulls it from
     * another thread; each loop rechecks null or closed before use.
     */
    private volatile DatagramSocket socket;
    private PacketSendThread sendThread;
    private PacketReceiveThread receiveThread;
    private Timer timer;

    /**
     * Time a session may run, 40 000 ms, before the timer tears it down and posts onStarted.
     */
    private long timeoutMs = 40 * 1000L;
    /**
     * Used only for the backoff after a failed send; the normal send interval is the literal
     * two-second sleep in PacketSendThread.
     */
    private long retryDelayMs = 2 * 1000L;

    private PairingSession.PairingCallback pairingCallback;
    private String ssid;
    private String pwd;
    private AtomicBoolean finding = new AtomicBoolean(false);

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each object is built only when its field is null, so after startPairing nulls them a new
     * call gets fresh threads (a Thread cannot be started twice). An exception skips the remaining
     * steps and leaves those fields null, which the null checks in requestPairing and in the
     * threads tolerate.
     */
    private void initSockets() {
        try {
            if (address == null)
                address = InetAddress.getByName(FIND_DEVICE_ADDRESS_STRING);
            if (socket == null)
                socket = new DatagramSocket();
            if (receiveThread == null)
                receiveThread = new PacketReceiveThread();
            if (sendThread == null)
                sendThread = new PacketSendThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyCallback() {
        if (this.pairingCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pairingCallback.onStarted();
                }
            });
        }
    }

    @Override
    public void requestPairing(String ssid, String pwd) {
        this.ssid = ssid;
        this.pwd = pwd;
        finding.set(true);
        initSockets();
        if (sendThread != null && !sendThread.isAlive()) {
            sendThread.start();
        }
        if (receiveThread != null && !receiveThread.isAlive()) {
            receiveThread.start();
        }
        // Cancels an earlier call's timer so only the newest session's timeout fires.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer("DeviceAPHelper" + System.currentTimeMillis());
        // If no reply arrives within timeoutMs, the task stops the threads and socket, then posts
        // onStarted; a valid reply reaches startPairing first, which cancels this timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("DeviceAPHelper", "stop send WIFI");
                startPairing();
                notifyCallback();
            }
        }, timeoutMs);
        SpLogger.logDebug("DeviceAPHelper", "start send WIFI about timeout " + timeoutMs + " ms");
    }

    /**
     * Builds a non-confirmable CoAP request on the V4_DEV_OPS_WFC path with ssid and pwd as
     * payload; the send thread builds it once and resends the same bytes.
     */
    public byte[] buildWifiConfigPacket(String ssid, String pwd) {
        CoapRequest req = new CoapRequest();
        req.path = CoapPath.V4_DEV_OPS_WFC.getPath();
        req.type = CoAP.Type.NON;
        req.requestId = "1";
        req.host = FIND_DEVICE_ADDRESS_STRING;
        req.observeSeq = FIND_DEVICE_PORT;
        req.enabled = false;
        req.coapVersion = 4;

        WifiConfigPayload payload = new WifiConfigPayload();
        payload.ssid = ssid;
        payload.pwd = pwd;
        return CoapManager.getInstance().serializeRequest(-1, req, payload);
    }

    /**
     * Clears finding so both loops stop, interrupts the threads to break their sleeps, and closes
     * the socket so a blocked receive throws. Nulling the fields lets the next requestPairing
     * recreate everything. Called by the timer task and by the receive thread after a valid reply.
     */
    @Override
    public void startPairing() {
        SpLogger.logDebug("DeviceAPHelper", "stopSendWIFI...");
        finding.set(false);
        if (receiveThread != null) {
            receiveThread.interrupt();
        }
        if (sendThread != null) {
            sendThread.interrupt();
        }
        if (null != socket) {
            socket.close();
        }
        receiveThread = null;
        sendThread = null;
        socket = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void setPairingCallback(PairingCallback pp) {
        this.pairingCallback = pp;
    }

    /**
     * Parses as request or response according to the header and returns a FindDeviceRes only when
     * the URI path equals the V4_DEV_OPS_WFC path. Null data, a null message, a null payload or
     * another path give null, which the receive loop treats as keep waiting.
     */
    public FindDeviceRes parseResponse(byte[] data) {
        if (null == data)
            return null;
        org.eclipse.californium.core.network.serialization.DataParser parser = new org.eclipse.californium.core.network.serialization.DataParser(data);
        org.eclipse.californium.core.coap.Message message;
        if (parser.isRequest()) {
            message = parser.parseRequest();
        } else {
            message = parser.parseResponse();
        }
        if (null == message) {
            return null;
        }
        String msg = message.getPayloadString();
        if (msg == null) {
            return null;
        }
        SpLogger.logDebug("DeviceAPHelper", "find res:" + msg + ", url == " + message.getOptions().getUriPathString());
        if (message.getOptions().getUriPathString().equals(CoapPath.V4_DEV_OPS_WFC.getPath())) {
            FindDeviceRes out = new FindDeviceRes();
            return (FindDeviceRes) out.fromJson(msg);
        }

        return null;
    }

    private void notifyResult(final FindDeviceRes result) {
        if (this.pairingCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pairingCallback.onResult(true, result);
                }
            });
        }
    }


    /**
     * 手机端接收设备返回的UDP报文来查找设备
     */
    class PacketReceiveThread extends Thread {

        @Override
        public void run() {
            SpLogger.logDebug("DeviceAPHelper", "run:1.mIsFinding.get()=" + finding.get());
            while (finding.get()) {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                    if (socket == null || socket.isClosed())
                        break;
                    // Blocks until a datagram arrives; closing the socket makes this throw, the
                    // generic catch logs it, and the loop then ends because finding is false.
                    socket.receive(packet);

                    if (finding.get()) {
                        int recvLen = packet.getLength();
                        // Lengths under 13 or over 65534 throw into the catch below, which logs
                        // and keeps listening.
                        if (recvLen < 13 || recvLen > 65534)
                            throw new Exception("Socket data len exception: len=" + recvLen);
                        byte[] recvData = new byte[packet.getLength()];
                        System.arraycopy(packet.getData(), 0, recvData, 0, recvLen);
                        final FindDeviceRes devInfo = parseResponse(recvData);
                        if (devInfo == null) {
                            continue;
                        } else {
                            // Stops the session before reporting, so this loop exits on its next
                            // check and the timeout cannot fire afterwards.
                            startPairing();
                            notifyResult(devInfo);
                        }
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    SpLogger.logDebug("DeviceAPHelper", "interrupeted ");
                    finding.set(false);
                } catch (Exception e) {
                    SpLogger.logWarn("DeviceAPHelper", "find err:" + Log.getStackTraceString(e));
                }
            }
            SpLogger.logDebug("DeviceAPHelper", "PacketReceiveThread RUNNING OVER");
        }
    }

    /**
     * 组装手机路由器信息后通过UDP发送
     * params:手机连接路由器的ssid、pwd
     * 通过udp 报文告知设备认证信息，设备端ok后将结果返回给移动端
     */
    class PacketSendThread extends Thread {

        @Override
        public void run() {
            byte[] data = buildWifiConfigPacket(ssid, pwd);
            final DatagramPacket packet = new DatagramPacket(data, data.length, address, FIND_DEVICE_PORT);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                SpLogger.logError(e.getMessage());
            }
            long lastTime = SystemClock.elapsedRealtime();
            while (finding.get()) {
                try {
                    lastTime = SystemClock.elapsedRealtime();
                    if (socket == null || socket.isClosed())
                        break;
                    // Sleeping before sending puts the first packet about 2.2 s after start, then
                    // one every 2 s; an interrupt here ends the loop via the catch.
                    sleep(2 * 1000);
                    socket.send(packet);
                } catch (InterruptedException e) {
                    SpLogger.logDebug("DeviceAPHelper", "interrupeted ");
                    finding.set(false);
                } catch (Exception e) {
                    SpLogger.logError("DeviceAPHelper", "Send Packet Error " + Log.getStackTraceString(e));

                    if (finding.get()) {
                        try {
                            // Waits out the rest of retryDelayMs from lastTime, but only if more
                            // than 800 ms remain. A send failure 2050 ms after lastTime gives −50,
                            // so there is no wait; a failure after 500 ms would give 1500 and
                            // sleep.
                            long waitTime = retryDelayMs - SystemClock.elapsedRealtime() + lastTime;
                            if (waitTime > 800) {
                                Thread.sleep(waitTime);
                            }
                        } catch (InterruptedException stopE) {
                            SpLogger.logDebug("DeviceAPHelper", "Send Packet Error2 ");
                        }
                    }
                }
            }
            SpLogger.logDebug("DeviceAPHelper", "PacketSendThread RUNNING OVER");
        }
    }

}
