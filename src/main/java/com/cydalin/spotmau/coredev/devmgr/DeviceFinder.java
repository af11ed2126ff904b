/*
 * Runs a LAN discovery session. One thread repeatedly broadcasts CoAP discovery requests over a
 * shared UDP socket, and another thread reads the replies from that same socket. Each reply is
 * parsed into device details, and each accepted one becomes a device that is stored and reported
 * to the registered callback. The atomic finding flag is the shared stop signal, read by both
 * threads and by the product lookup callback. findByName sets the product id, clears earlier
 * results, starts the threads and arms a timer. When the timer fires, or when startFind() is
 * called, the session ends: the collected list is reported once and the socket is closed.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.exception.DeviceFoundException;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.coap.payload.FindDeviceDetailRes;
import com.cydalin.spotmau.coredev.coap.payload.FindDeviceReq;
import com.cydalin.spotmau.coredev.coap.payload.FindDeviceRes;
import com.cydalin.spotmau.coredev.coap.payload.FindNewReqPayload;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;
import com.cydalin.spotmau.coredev.product.ProductInfo;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.main.App;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Message;
import org.eclipse.californium.core.network.serialization.DataParser;

public class DeviceFinder implements IDeviceFind {

    /**
     * Sender loop. The request bytes and the choice of packets are fixed when the thread starts,
     * so a later change of findType or productId does not reach a thread that is already running.
     */
    class SendThread extends Thread {
        @Override
        public void run() {
            byte[] requestFinding = buildFindRequest(productId, filter);
            byte[] request = buildDeviceOpsRequest(productId);
            DatagramPacket sendPacket_finding = null;
            DatagramPacket sendPacket = null;
            // All sends both requests each round, V1 sends only the discovery request and V4 only
            // the device-ops request; a packet left null is skipped in the loop.
            switch (findType) {
                case All:
                    sendPacket_finding = new DatagramPacket(requestFinding, requestFinding.length, broadcastAddress,
                            findPort);
                    sendPacket = new DatagramPacket(request, request.length, broadcastAddress,
                            findPort);
                    break;
                case V1:
                    sendPacket_finding = new DatagramPacket(requestFinding, requestFinding.length, broadcastAddress,
                            findPort);
                    break;
                case V4:
                    sendPacket = new DatagramPacket(request, request.length, broadcastAddress,
                            findPort);
                    break;
            }
            SpLogger.logDebug(TAG, "find type = "+findType+", pid = "+productId);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                SpLogger.logError(e.getMessage());
            }
            long beginTime = SystemClock.elapsedRealtime();
            while (finding.get()) {
                try {
                    // beginTime is taken at the start of each round so the error path below can
                    // measure how much of the interval is left.
                    beginTime = SystemClock.elapsedRealtime();
                    if (sendPacket_finding != null) {
                        // The socket is closed and nulled when finding stops, so this check ends
                        // the loop instead of sending on a dead socket.
                        if (socket == null || socket.isClosed())
                            break;
                        socket.send(sendPacket_finding);
                        Thread.sleep(100L);
                    }
                    if (sendPacket != null) {
                        if (socket == null || socket.isClosed())
                            break;
                        socket.send(sendPacket);
                    }
                    // With the default 2000 ms interval, a round in All mode takes about 2.1 s:
                    // 100 ms between the two sends plus the interval.
                    Thread.sleep(sendInterval);
                } catch (InterruptedException e) {
                    SpLogger.logDebug(TAG, "interrupeted ");
                } catch (Exception e) {
                    SpLogger.logError(TAG,"Send Packet Error "+ Log.getStackTraceString(e));
                    if (finding.get()) {
                        try {
                            long endTime = SystemClock.elapsedRealtime();
                            // Waits out the rest of the round only if more than 800 ms remain.
                            // With beginTime 10000 and a failure at 10100, remain = 10000 + 2000 -
                            // 10100 = 1900, so it sleeps 1900 ms; a failure at 11500 gives 500,
                            // and it retries at once.
                            long remain = beginTime + sendInterval - endTime;
                            if (remain > 800)
                                Thread.sleep(remain);
                        } catch (InterruptedException e1) {
                            SpLogger.logDebug(TAG, "Send Packet Error2 ");
                        }
                    }
                }
            }
        }

        public void stopSending() {

        }

    }

    /**
     * Receiver loop: blocks on the shared socket, checks and parses each datagram, and passes
     * accepted devices to processDevice.
     */
    class ReceiveThread extends Thread {

        @Override
        public void run() {
            SpLogger.logDebug(TAG, "run:1.mIsFinding.get()=" + finding.get());
            while (finding.get()) {
                try {
                    byte[] recvBuffer3 = new byte[1024];
                    DatagramPacket recvPacket = new DatagramPacket(recvBuffer3,
                            recvBuffer3.length);
                    if (socket == null || socket.isClosed())
                        break;
                    // receive() blocks until a datagram arrives. Closing the socket in startFind()
                    // makes it throw, and because finding is already false by then, the catch
                    // block reports no error and the loop ends.
                    socket.receive(recvPacket);
                    if (!finding.get())
                        break;

                    int datagramLen = recvPacket.getLength();

                    // Datagrams shorter than 13 bytes are rejected through the catch below. With a
                    // 1024-byte buffer, a longer datagram is cut to 1024 bytes before this check,
                    // so the upper bound is never reached.
                    if (datagramLen < 13 || datagramLen > 65534) {
                        throw new Exception("Socket data len exception: len=" + datagramLen);
                    }

                    // Copies only the received bytes, since the buffer can be longer than the
                    // datagram.
                    byte[] data = new byte[recvPacket.getLength()];
                    System.arraycopy(recvPacket.getData(), 0, data, 0,
                            data.length);

                    Reply reply = parseFindResponse(data);
                    if (reply != null && reply.isSuccess()) {
                        FindDeviceDetailRes devInfo = (FindDeviceDetailRes) reply.payload;
                        if (devInfo != null) {
                            // A reply without an address takes the sender's address and the
                            // default port 8090.
                            if (TextUtils.isEmpty(devInfo.dev_ip)) {
                                devInfo.dev_ip = recvPacket.getAddress().getHostAddress();
                                devInfo.dev_port = DEFAULT_DEV_PORT;
                            }
                        }

                        // Only valid replies whose product id is not in the list in isFailureCode
                        // go on; with cached product info the device is processed at once.
                        if (devInfo != null && isFailureCode(devInfo.pdt_id) && devInfo.isValid()) {
                            ProductInfo productInfo = ProductManager.Companion.getInstance().getProductInfo(devInfo.pdt_id);
                            if (productInfo != null) {
                                devInfo.cate_id = productInfo.getCategory_id();
                                processDevice(devInfo, productInfo);
                            } else {
                                SpLogger.logDebug(TAG, "ProductInfo is null request from Cloud productId=" + devInfo.pdt_id);
                                PlaceholderDevice placeholder = new PlaceholderDevice(devInfo.dev_id, devInfo.pdt_id);
                                // The placeholder in the set stops repeated replies from the same
                                // device from sending more product requests while a lookup is
                                // pending. The answer removes it whatever its code.
                                if (!mFoundDevices.contains(placeholder)) {
                                    mFoundDevices.add(placeholder);
                                    ProductManager.Companion.getInstance().reqProductInfoByProductIds(Arrays.asList(devInfo.pdt_id), new ResultCallback<List<ProductInfo>>() {
                                        @Override
                                        public void onResultCallback(int code, List<ProductInfo> data) {
                                            SpLogger.logDebug(TAG, "request ProductInfo Success :" + data);

                                            mFoundDevices.remove(placeholder);
                                            // The result code is not checked: the cache is read
                                            // again, and the device is processed only if its info
                                            // is now there.
                                            ProductInfo productInfo = ProductManager.Companion.getInstance().getProductInfo(devInfo.pdt_id);
                                            if (productInfo != null) {
                                                processDevice(devInfo, productInfo);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure on one datagram is logged and, while finding, reported as error
                    // -1; the loop then goes on with the next datagram.
                    SpLogger.logWarn(TAG, "find err:" + Log.getStackTraceString(e));
                    if (finding.get()) {
                        notifyFindError(new DeviceFoundException(-1, "exception "));
                    }
                }
            }

        }

        /**
         * Reports a snapshot of the set, leaving out placeholders whose lookup has not
         * finished.
         */
        public void reportFoundDevices(){
            List<DeviceBase> list = new ArrayList<>();
            for (DeviceBase device : mFoundDevices) {
                if (!(device instanceof PlaceholderDevice))
                    list.add(device);
            }
            // Called from startFind() after the flag is cleared, so this is the one list for the
            // whole session.
            notifyDevicesFound(list);
        }

        /**
         * 1.cate_id 处理 2.设备信息保存 3.通知界面
         */
        private void processDevice(FindDeviceDetailRes devInfo, ProductInfo productInfo) {
            // A product lookup that answers after the session stopped lands here and is dropped.
            if (!finding.get()) {
                return;
            }

            devInfo.cate_id = productInfo.getCategory_id();
            DeviceBase device = devInfo.toDevice();
            // toDevice() may give null, and the reply is then ignored.
            if (device == null) {
                return;
            }

            device.getLocalChannel().gateway = NetworkUtils.getGateway(App.getInstance().getApplication());
            // A device is kept only while a callback is registered. contains() relies on the
            // equality of DeviceBase, so a repeat reply for a stored device is not reported twice.
            if (listener != null && !mFoundDevices.contains(device)) {
                device.config();
                mFoundDevices.add(device);
                notifyDeviceFound(device);
            } else {
                SpLogger.logDebug(TAG, "mFindListener null or mFoundDevices has this");
            }
        }
    }

    private ReceiveThread receiveThread;
    private SendThread sendThread;
    /**
     * volatile because both threads read it while startFind() closes and nulls it from another
     * thread.
     */
    private volatile DatagramSocket socket;
    private static final String TAG = "DeviceFind";
    private static final int DEFAULT_DEV_PORT = 8090;      //接受和发送设备数据包的端口
    /**
     * Session length in milliseconds, used as the timer delay.
     */
    private long timeout = 40000L;
    /**
     * Pause in milliseconds after each send round.
     */
    private long sendInterval = 2000L;
    private InetAddress broadcastAddress;
    private int findPort = DEFAULT_DEV_PORT;
    private String filter;
    private int productId;
    private Timer timer;
    /**
     * Written by the receive thread and the product lookup callback, and iterated by
     * reportFoundDevices; the copy-on-write set allows iteration while it changes.
     */
    private Set<DeviceBase> mFoundDevices = new CopyOnWriteArraySet<>();
    private FindCallback listener;
    /**
     * Shared run flag: set by startFind(String, String), cleared by startFind(), and checked by
     * both threads and by processDevice.
     */
    private AtomicBoolean finding = new AtomicBoolean(false);
    private IDeviceFind.FindType findType = IDeviceFind.FindType.All;
    /**
     * When true, listener calls are posted to the main looper; when false they run on the calling
     * thread, which is the receive thread or the stopping thread.
     */
    private boolean postToMainThread = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean isFinding() {
        return finding.get();
    }

    /**
     * A value of the form host:9000 sets findPort to 9000. If the config cannot be read or the
     * socket cannot be opened, the error is only logged and the later fields stay null;
     * startFind() checks them for null.
     */
    public DeviceFinder() {
        try {
            // The flavor's deviceFindHost: "address" or "address:port" (default the broadcast address).
            String[] target = App.getInstance().getConfig().getDeviceFindHost().split(":");
            broadcastAddress = InetAddress.getByName(target[0]);
            if (target.length > 1) {
                findPort = Integer.parseInt(target[1]);
            }
            socket = new DatagramSocket();
            receiveThread = new ReceiveThread();
            sendThread = new SendThread();
        } catch (Exception e) {
            SpLogger.logDebug(TAG, "Init Error");
        }
    }

    @Override
    public void startFindByType(IDeviceFind.FindType type) {
        findType = type;
    }

    @Override
    public void setFindTimeout(long timeoutSeconds) {
        // The value is stored as given and used by the timer as milliseconds; zero or a negative
        // value keeps the previous timeout.
        if (timeoutSeconds <= 0)
            return;

        this.timeout = timeoutSeconds;
    }

    @Override
    public void findByName(String pdt_id) {
        // Passes no filter, so filter becomes an empty string.
        startFind(pdt_id, null);
    }

    private void startFind(String pdt_id, String string) {
        // Integer.valueOf throws NumberFormatException for a null or non-numeric id. A negative id
        // is clamped to 0, which buildDeviceOpsRequest then sends as a null pid.
        int id = Integer.valueOf(pdt_id);
        if (id < 0)
            id = 0;

        productId = id;

        if (string == null) {
            filter = "";
        }

        // Clearing before the flag is set keeps results of an earlier session out of this one.
        mFoundDevices.clear();

        finding.set(true);

        if (sendThread != null && !sendThread.isAlive()) {
            sendThread.start();
        }

        if (receiveThread != null && !receiveThread.isAlive()) {
            receiveThread.start();
        }

        // Cancelling the old timer first means only the latest session's timeout ends the search.
        if (timer != null)
            timer.cancel();
        timer = new Timer(TAG + System.currentTimeMillis());
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Log.d(TAG, "stop zigbee find");
                // The no-argument startFind() ends the session.
                startFind();
            }
        }, timeout);

        SpLogger.logDebug(TAG, "start finding about " + timeout + " ms");
    }

    /**
     * Ends the session. The flag is cleared first so both threads and any late product callback
     * stop acting. Then the collected list is reported, the socket is closed to wake the blocked
     * receive, and the timer is cancelled.
     */
    @Override
    public void startFind() {
        SpLogger.logDebug(TAG, "stopFind...");
        // The find type goes back to All for the next session.
        findType = IDeviceFind.FindType.All;
        finding.set(false);

        if (receiveThread != null)
            receiveThread.reportFoundDevices();

        if (sendThread != null)
            sendThread.stopSending();

        if (socket != null) {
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
    public void setFindCallback(FindCallback _callback) {
        // Defaults to delivery on the main thread.
        registerFindCallback(_callback, true);
    }

    @Override
    public void registerFindCallback(FindCallback callback, boolean postMainThread) {
        // The last registration replaces any earlier callback.
        listener = callback;
        postToMainThread = postMainThread;
    }

    private void notifyDevicesFound(final List<DeviceBase> devices) {
        if (listener == null)
            return;

        Runnable notifyRun = new Runnable() {
            @Override
            public void run() {
                // The listener is read again inside the runnable, so a callback cleared between
                // posting and running is not called; the other two notify methods follow the same
                // pattern.
                final FindCallback cb = listener;
                if (cb == null)
                    return;

                cb.onDevicesFound(devices);
            }
        };

        if (postToMainThread) {
            mainHandler.post(notifyRun);
        } else {
            notifyRun.run();
        }
    }

    private void notifyFindError(final DeviceFoundException e) {
        if (listener == null)
            return;

        Runnable notifyRun = new Runnable() {
            @Override
            public void run() {
                final FindCallback cb = listener;
                if (cb == null)
                    return;

                cb.onFindError(e);
            }
        };

        if (postToMainThread) {
            mainHandler.post(notifyRun);
        } else {
            notifyRun.run();
        }
    }

    private void notifyDeviceFound(final DeviceBase device) {
        if (listener == null)
            return;

        Runnable notifyRun = new Runnable() {
            @Override
            public void run() {
                final FindCallback cb = listener;
                if (cb == null)
                    return;

                cb.onDeviceFound(device);
            }
        };

        if (postToMainThread) {
            mainHandler.post(notifyRun);
        } else {
            notifyRun.run();
        }
    }

    /**
     * Builds the first discovery message: a non-confirmable CoAP request on the REQ_FINDING path,
     * marked coapVersion 1, whose payload carries the product id.
     */
    public byte[] buildFindRequest(int pdt_id, String order) {
        CoapRequest request = new CoapRequest();
        request.path = CoapPath.REQ_FINDING.getPath();
        request.type = CoAP.Type.NON;
        request.requestId = "1";
        request.host = "255.255.255.255";
        request.observeSeq = DEFAULT_DEV_PORT;

        request.coapVersion = 1;
        request.enabled = false;

        FindDeviceReq reqHead = new FindDeviceReq();
        reqHead.pdt_id = pdt_id;
        return CoapManager.getInstance().serializeRequest(-1, request, reqHead);
    }

    /**
     * Builds the second discovery message, on the V4 device-ops path with coapVersion 4.
     */
    public byte[] buildDeviceOpsRequest(int pid) {
        CoapRequest request = new CoapRequest();
        request.path = CoapPath.V4_DEV_OPS_DIS.getPath();
        request.type = CoAP.Type.NON;
        request.requestId = "1";
        request.host = "255.255.255.255";

        request.observeSeq = DEFAULT_DEV_PORT;
        request.coapVersion = 4;
        request.enabled = false;

        FindNewReqPayload reqHead = new FindNewReqPayload();
        // A pid of 0 or less is sent as null. For example, productId 0 gives a null pid here,
        // while the V1 request still carries 0.
        reqHead.pid = pid > 0 ? pid : null;

        return CoapManager.getInstance().serializeRequest(-1, request, reqHead);
    }


    /**
     * Device replies are parsed as CoAP requests, and any datagram the parser does not see as a
     * request gives null. The message id and URI path are copied into a 200 reply.
     */
    public Reply parseFindResponse(byte[] response) {
        if (response == null)
            return null;

        DataParser parser = new DataParser(response);
        Message message = null;
        if (parser.isRequest()) {
            message = parser.parseRequest();
        }

        if (message == null)
            return null;

        List<String> queryRes = message.getOptions().getUriQuery();

        Reply reply = new Reply(200, message.getMID());
        String payloadJson = message.getPayloadString();

        // When getPayloadString() gives null, the reply is returned with no payload, and the
        // receive thread then skips it.
        if (payloadJson == null) {
            return reply;
        }

        SpLogger.logDebug(TAG, "find res:" + payloadJson);
        FindDeviceDetailRes findDevRes = null;
        // Notifications on the V4 ops path use short field names and are copied field by field
        // into the detail form. Every other path parses the detail form directly and takes the
        // device id from the URI query, replacing any id in the JSON.
        if (message.getOptions().getUriPathString().equals(CoapPath.V4_DEV_OPS_NTF.getPath())) {
            FindDeviceRes devRes = (FindDeviceRes) new FindDeviceRes().fromJson(payloadJson);
            if (devRes != null) {
                findDevRes = new FindDeviceDetailRes();
                findDevRes.dev_id = devRes.did;
                findDevRes.pdt_id = devRes.pid;
                findDevRes.dev_mac = devRes.mac;
                findDevRes.dev_ver = devRes.ver;
                findDevRes.dev_fid = devRes.fid;
            }
        } else {
            findDevRes = (FindDeviceDetailRes) new FindDeviceDetailRes().fromJson(payloadJson);
            reply.deviceId = CoapUtils.extractDevId(queryRes);
            if (findDevRes != null)
                findDevRes.dev_id = reply.deviceId;
        }

        reply.payload = findDevRes;
        reply.messageId = message.getMID();
        reply.uri = message.getOptions().getUriPathString();

        return reply;
    }

    /**
     * Returns false for the listed product ids and true for any other id. The receive thread goes
     * on only when it is true, so devices with these ids are not reported.
     */
    private static boolean isFailureCode(int productId) {
        switch (productId) {
            case 1000:
            case 2000:
            case 2001:
            case 2300:
            case 2301:
            case 2302:
            case 2303:
            case 2400:
            case 2401:
            case 2500:
            case 2501:
            case 2600:
                return false;
            default:
                return true;
        }
    }
}
