/*
 * Manages CoAP traffic between the app and devices: it builds, serializes, sends and parses CoAP
 * requests and responses, and keeps a per-device table of secure keys that encrypt and decrypt
 * payloads. Keys are fetched on a dedicated HandlerThread; public methods queue messages to it,
 * and its callback is the only place where acquisition tasks are added, marked or dropped. Keys
 * are mostly stored under the id of a device's center, so findKey maps any device id to its center
 * first and sub-devices share one key. Parsing and URI encoding are delegated to a codec chosen by
 * protocol version (1, 3 or 4), detected from the URI path or query. Listener notifications are
 * posted to the main looper. init must run before start, because init creates the listener list
 * and the client endpoint that later calls use.
 */
package com.cydalin.spotmau.coredev.coap;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.corecomponent.api.ServiceComponent;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.Counter;
import com.cydalin.spotmau.coredev.command.impl.SequenceCounter;
import com.cydalin.spotmau.coredev.coap.callback.CoapCodec;
import com.cydalin.spotmau.coredev.coap.callback.CoapListener;
import com.cydalin.spotmau.coredev.coap.callback.OnEventListener;
import com.cydalin.spotmau.coredev.coap.callback.OnNotifyListener;
import com.cydalin.spotmau.coredev.coap.callback.OnReplyListener;
import com.cydalin.spotmau.coredev.coap.callback.OnStatusListener;
import com.cydalin.spotmau.coredev.coap.ctrl.CoapEventRouter;
import com.cydalin.spotmau.coredev.coap.extend.AppCoapServer;
import com.cydalin.spotmau.coredev.coap.extend.ResponseCallback;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapPayload;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequestClient;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.coap.extend.SecureKey;
import com.cydalin.spotmau.coredev.coap.opera.CoapV3Handler;
import com.cydalin.spotmau.coredev.coap.payload.DskRes;
import com.cydalin.spotmau.coredev.coap.payload.McuFileInfoRes;
import com.cydalin.spotmau.coredev.coap.payload.McuFlagRes;
import com.cydalin.spotmau.coredev.coap.payload.OtaNotificationReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.SnoPayload;
import com.cydalin.spotmau.coredev.coap.v4.V4Codec;
import com.cydalin.spotmau.coredev.coap.v4.payload.ErrCodeInfo;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.exception.InvalidParamException;
import com.cydalin.exception.ExpiredKeyException;
import com.cydalin.spotmau.util.UserSettings;

import app.crypto.StaCipher;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.PatternSyntaxException;

import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.EmptyMessage;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.core.coap.OptionSet;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.core.network.Endpoint;
import org.eclipse.californium.core.network.EndpointManager;
import org.eclipse.californium.core.network.config.NetworkConfig;
import org.eclipse.californium.core.network.interceptors.MessageInterceptor;
import org.eclipse.californium.core.network.serialization.DataParser;
import org.eclipse.californium.core.network.serialization.Serializer;
import org.eclipse.californium.elements.RawData;

/**
 * Singleton that is also the CoAP server listener, the device-removal listener and the overflow
 * listener of the request id generator; each role ends up updating the shared key table or the key
 * thread.
 */
public class CoapManager implements CoapListener, IDeviceSourceOperation.DeviceRemovedListener, Counter.OverflowListener {
    static final String TAG = "CoapPx";
    /**
     * Suffix for the key thread's name, increased on every start, so the first thread is named
     * "GetingKey-10000" and the next "GetingKey-9999".
     */
    private static int threadCounter = -10000;

    /**
     * Port the local server bound to; startServer resets it to 9090 and raises it by 2 for each
     * failed attempt.
     */
    private short port = 9090;
    private AppCoapServer coapServer;
    /**
     * Weak references, so a registered handler that is no longer referenced elsewhere is skipped
     * during notification rather than kept alive. The list is created in init and is null before
     * it.
     */
    private List<WeakReference<ResultHandler>> listeners;

    private HandlerThread handlerThread;
    /**
     * Handler of the key thread; null until start has run, and the queueing methods check for that
     * before sending.
     */
    private Handler handler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read from the key thread and from callers; while false, acquireKey and the MSG_START loop do
     * nothing.
     */
    private volatile boolean running;

    /**
     * Device or center id to key state. The key thread and callers on other threads both read and
     * write it, hence the concurrent map.
     */
    private Map<String, SecureKey> secureKeys = new ConcurrentHashMap<String, SecureKey>();
    /**
     * Supplies message ids and sno values for built packets; set by init and used without a null
     * check.
     */
    private SequenceCounter seqCounter;

    private final CoapEventRouter eventRouter = new CoapEventRouter();
  private final CoapV3Handler v3Handler = new CoapV3Handler();
  private final V4Codec v4Codec = new V4Codec();
  /**
   * Fallback codec for any version other than 1, 3 or 4; every method logs and returns null, so
   * buildRequest rejects such a version through its null uriQuery check.
   */
  private final DefaultCoapVersionHandler defaultHandler = new DefaultCoapVersionHandler();

    /**
     * Double-checked with lock so the component initialization below runs at most once, on the
     * first parseRequest.
     */
    private volatile boolean initialized;

    private Object lock = new Object();

    private CoapManager() {}

    /**
     * Codec whose every operation fails soft: parse and encode methods return null and notifyEvent
     * only logs.
     */
    private static class DefaultCoapVersionHandler implements CoapCodec {

        @Override
        public CoapRequest parseRequest(Request request, boolean bind) throws InvalidParamException, ExpiredKeyException, NumberFormatException, PatternSyntaxException {
            SpLogger.logError(TAG, "error version when parse coap req=" + request.getOptions());
            return null;
        }

        @Override
        public String encodeParam(
            CoapClientInfo requestConfig, String userId,
            int messageId) throws InvalidParamException {
            SpLogger.logError(TAG, "error version when url for option=" + requestConfig);
            return null;
        }

        @Override
        public CoapResponse2 parseResponse(
            Response coapRes,
            boolean bind, String uri) throws ExpiredKeyException, NumberFormatException {
            SpLogger.logError(TAG, "error version when parse coap version");
            return null;
        }

        @Override
        public void notifyEvent(
            int coapVersion, String deviceId, String event,
            JsonRequest2 payload) {
            SpLogger.logError(TAG, "error version when bind="+deviceId+", evt:"+event);

        }
    }

    /**
     * Fast path reads the volatile flag without locking; the second check inside the lock stops
     * two threads that both passed the first check from initializing twice. The flag is set before
     * the components are initialized.
     */
    private void ensureInitialized() {
        if (initialized)
            return;

        synchronized (lock) {
            if (initialized)
                return;
            initialized = true;
            ((DeviceNode) ComponentRegistry.getComponent(DeviceNode.class)).initialize();

            // Initializes every registered ServiceComponent after the DeviceNode component.
            for (Object component : ComponentRegistry.listComponents(ServiceComponent.class)) {
                ((ServiceComponent) component).initialize();
            }
        }
    }

    private String getUserFullId() {
        return UserSettings.getCurUserFullId();
    }

    private static CoapManager instance;

    /**
     * Lazily creates the single instance on first use; all other code, including this class,
     * reaches the manager through this method.
     */
    public static CoapManager getInstance() {
        if (null == instance) {
            instance = new CoapManager();
        }
        return instance;
    }

    private CoapRequestClient requestClient;

    /**
     * Builds the outgoing client: one retransmission and a 3000 ms ACK timeout for confirmable
     * requests, plus an interceptor that only logs traffic.
     */
    private void initCoapClient() {
        NetworkConfig config = NetworkConfig.createStandardWithoutFile();
        config.setInt(NetworkConfig.Keys.MAX_RETRANSMIT, 1);
        config.setInt(NetworkConfig.Keys.ACK_TIMEOUT, 3000);

        requestClient = new CoapRequestClient();
        Endpoint endpoint = new CoapEndpoint(config);
        requestClient.setEndpoint(endpoint);
        if (endpoint instanceof CoapEndpoint) {
            // The interceptor does not change messages; it logs sent requests and received
            // requests, responses and empty messages when the tag is enabled.
            endpoint.addInterceptor(new MessageInterceptor() {
                @Override
                public void sendRequest(Request request) {
                    SpLogger.logIfTagEnabled(TAG, "send req#" + request.getMID()
                            + ", code=" + request.getCode() + ", opt=" + request.getOptions());
                }

                @Override
                public void sendResponse(Response response) {

                }

                @Override
                public void sendEmptyMessage(EmptyMessage emptyMessage) {

                }

                @Override
                public void receiveRequest(Request request) {
                    SpLogger.logIfTagEnabled(TAG, "rec req#" + request.getMID()
                            + ", code=" + request.getCode() + ", opt=" + request.getOptions());
                }

                @Override
                public void receiveResponse(Response response) {
                    SpLogger.logIfTagEnabled(TAG, "rec res#" + response.getMID()
                            + ", code=" + response.getCode() + ", opt=" + response.getOptions());
                }

                @Override
                public void receiveEmptyMessage(EmptyMessage emptyMessage) {
                    SpLogger.logIfTagEnabled(TAG, "req#" + emptyMessage.getMID() + ", opt=" + emptyMessage.getOptions());
                }
            });
        }
        // When the request id generator runs out, onOverflow is called to refresh keys and reset
        // the generator.
        CoapRequest.idGenerator.setOverflowListener(this);
    }
  /**
   * Tries ports 9090, 9092 and 9094 in that order, moving on whenever start throws
   * IllegalStateException. If all three fail, coapServer keeps the last one, unstarted, so the
   * listener setters below still have a server.
   */
  private void startServer() {
    // A server that already exists is kept, so later calls to start do not rebind the port.
    if (null != coapServer)
      return;

    port = 9090;
    int maxTry = 3, rnd = 0;
    while (rnd < maxTry) {
      try {
        coapServer = new AppCoapServer(port);
        coapServer.start();
        break;
      } catch (IllegalStateException e) {
        rnd++;
        port += 2;
      }
    }
  }

    /**
     * Each start gets a fresh looper thread; the first message kicks off the MSG_START loop that
     * acquires missing keys.
     */
    private void startKeyThread() {
        handlerThread = new HandlerThread("GetingKey" + threadCounter++);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), callback);
        handler.sendEmptyMessage(MSG_START);
    }

    /**
     * Quitting the looper drops queued key messages, including pending timeouts and MSG_START
     * repeats.
     */
    private void stopKeyThread() {
        if (null != handlerThread) {
            handlerThread.getLooper().quit();
            handlerThread = null;
            System.gc();
        }
    }

    /**
     * Parses raw CoAP bytes, appends a fresh "sno=N" query taken from seqCounter and serializes
     * the message again; for example with next() returning 57 the URI gains the query sno=57. Null
     * input returns null.
     */
    public byte[] appendSno(byte[] rawData) {
        if (rawData == null)
            return null;

        byte[] ret = null;
        DataParser dp = new DataParser(rawData);
        // The parse method must match the message kind, because the same parser serves both
        // requests and responses.
        org.eclipse.californium.core.coap.Message message = dp.isResponse() ? dp.parseResponse() : dp.parseRequest();

        OptionSet opts = message.getOptions();
        String newSno = "sno=" + seqCounter.next();
        opts.addUriQuery(newSno);
        message.setOptions(opts);
        // Serializing with the matching type keeps the response code or request method that was
        // parsed.
        org.eclipse.californium.elements.RawData rawPayload = dp.isResponse() ? new Serializer().serialize((Response)
            message) : new Serializer().serialize((Request) message);
        ret = rawPayload.getBytes();

        return ret;
    }

    /**
     * Order matters: running is set first so messages handled on the new key thread are not
     * ignored, the old thread is stopped before a new one starts, and the server starts last.
     */
    public void start() {
        running = true;

        stopKeyThread();

        startKeyThread();

        clearKeys();

        startServer();
    }

    /**
     * Looks the key up under the device's center id; when no center is known the device id itself
     * is used as the key, and a warning is logged.
     */
    private SecureKey findKey(String deviceId) {
        DeviceBase dd = DevicesHelper.findCenterById(deviceId);
        if (null == dd) {
            SpLogger.logWarn(TAG, "strange dev:" + deviceId);
            return secureKeys.get(deviceId);
        } else {
            return secureKeys.get(dd.id);
        }
    }

    /**
     * Removes the entry stored under exactly this id, without center lookup, and tells listeners
     * on the main thread only when something was removed.
     */
    public void removeKey(String deviceId) {
        if (deviceId == null) {
            return;
        }

        if (secureKeys.containsKey(deviceId)) {
            secureKeys.remove(deviceId);
            notifyMessage(deviceId);
        }
    }

    public short getPort() {
        return port;
    }

    /**
     * 清理网络连接history
     */
    public void reset() {
        if (null != requestClient && null != requestClient.getEndpoint()) {
            requestClient.getEndpoint().clear();
        }

        clearKeys();

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

  /**
   * Forces a new key: nothing happens if no key is found or one is already being fetched.
   * Otherwise the key value is cleared but the entry stays, listeners are told with the center id,
   * and onDeviceUpdated queues an acquire task. Requires start to have run, as handler is used
   * without a null check.
   */
  public void refreshKey(DeviceBase dd) {
    SecureKey sk = getKeyFor(dd);
    if (null == sk)
      return;
    if (sk.getCurrentStatus() == SecureKey.KeyStatus.Acquiring)
      return;
    sk.setKey(null);

    if (dd != null) {
      DeviceBase center = DevicesHelper.findCenterById(dd.id);
      if (center == null) {
        notifyMessage(dd.id);
      } else {
        notifyMessage(center.id);
      }
    }

    onDeviceUpdated(dd);

    // Only one delayed MSG_ITERATE is kept pending, so many refreshes in a row, as in onOverflow,
    // schedule a single follow-up 10 seconds later.
    if (!handler.hasMessages(MSG_ITERATE)) {
      handler.sendEmptyMessageDelayed(MSG_ITERATE, 10000L);
    }
  }

    /**
     * Posts to the main looper so listener code runs on the UI thread, whatever thread found the
     * change.
     */
    private void notifyMessage(final String deviceId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ResultHandler> item : listeners) {
                    ResultHandler onResult = item.get();
                    if (onResult != null)
                        onResult.onMessage(deviceId);
                }
            }
        });
    }

    /**
     * Drops d's key both right away and again on the key thread, then asks for a new one (a key
     * that came in between, as the device monitor's own search asks for one, is dropped too). If a
     * key for d's center still exists, each locally reachable sub-device shares that same
     * SecureKey. Otherwise each of them gets its own acquire task.
     */
    public void updateKeyForDevice(DeviceBase d) {
        // The async removal is queued before addKeyTask, so the key thread drops the old entry
        // first and the add task then creates a fresh SecureKey.
        CoapManager.getInstance().removeKeyAsync(d.id);
        CoapManager.getInstance().removeKey(d.id);
        addKeyTask(d.id);
        // getKeyFor resolves d to its center, so sk is non-null here only when a key stored under
        // a different center id survives the removal above.
        List<DeviceBase> ds = DeviceCenter.getInstance().getSubDevices(d);
        SecureKey sk = getKeyFor(d);

        if (sk == null) {
            for (DeviceBase dd : ds) {
                if (!DevicesHelper.isLocallyReachable(dd)) {
                    continue;
                }
                addKeyTask(dd.id);
            }
        } else {
            for (DeviceBase dd : ds) {
                if (!DevicesHelper.isLocallyReachable(dd)) {
                    continue;
                }
                // Sub-devices are stored under their own ids but point to the same SecureKey
                // object, so a key update through one is seen by all.
                secureKeys.put(dd.id, sk);
            }
        }

    }

    /**
     * Must be called once before start or any building or parsing: it sets the sequence counter,
     * creates the listener list and the client endpoint.
     */
    public void init(SequenceCounter sc) {
        seqCounter = sc;
        listeners = new CopyOnWriteArrayList<>();
        initCoapClient();
    }

    /**
     * Queued to the key thread like the other key changes; does nothing if start has not created
     * the handler.
     */
    public void unmarkAcquiring(String deviceId) {
        if (deviceId == null)
            return;

        Message msg = Message.obtain();
        msg.what = MSG_UNMARK_ACQUIRING;
        msg.obj = deviceId;
        if (handler != null)
            handler.sendMessage(msg);
    }

    /**
     * Parses a response carrying a key (DskRes) payload. Requests, parse failures and null input
     * give null. The code is always 200, and a response without payload returns before deviceId
     * and uri are filled.
     */
    public Reply parseReply(byte[] packet) {
        if (packet == null) {
            return null;
        }

        Reply ret = null;

        DataParser dp = new DataParser(packet);

        if (dp.isRequest())
            return ret;

        org.eclipse.californium.core.coap.Message message = null;
        try {
            message = dp.parseResponse();
        } catch (Exception e) {
            SpLogger.logError(TAG, "parseBleRandomCipher err == " + Log.getStackTraceString(e));
            return ret;
        }
        OptionSet optionSet = message.getOptions();

        List<String> queries = optionSet.getUriQuery();

        ret = new Reply(200, message.getMID());

        String rawPayload = message.getPayloadString();
        if (rawPayload != null) {
            DskRes payload = new DskRes();
            // fromJson on a new DskRes decodes the text; the result is stored as the reply
            // payload.
            ret.payload = (JsonPayload2) payload.fromJson(rawPayload);
        } else {
            return ret;
        }

        ret.deviceId = CoapUtils.extractDevId(queries);
        ret.messageId = message.getMID();
        ret.uri = message.getOptions().getUriPathString();

        return ret;
    }

    /**
     * Accepts only a timeout of at least 1000; for example the 7200 used by acquireKey passes,
     * while 500 is logged and ignored. An existing SecureKey is updated in place, so sub-devices
     * that share it see the new key.
     */
    public void updateKey(String deviceId, String key, short keyTimeout) {
        if (deviceId == null || key == null || keyTimeout < 1000) {
            SpLogger.logDebug(TAG, "try to update invalid key");
            return;
        }

        SecureKey sk = secureKeys.get(deviceId);
        if (null == sk) {
            sk = new SecureKey(deviceId, key, keyTimeout);
            secureKeys.put(deviceId, sk);
        } else {
            sk.setKey(key);
            sk.setValiditySeconds(keyTimeout);
        }
    }

    /**
     * Acquisition is queued rather than run here so that all key table changes for a task happen
     * on the key thread.
     */
    private void addKeyTask(String deviceId) {
        SpLogger.logError(TAG, "addKeyAcquireTaskInternal == " + deviceId);
        Message msg = Message.obtain();
        msg.what = MSG_ADD_TASK;
        msg.obj = deviceId;
        if (handler != null)
            handler.sendMessage(msg);
    }

    /**
     * Runs on the key thread. Only a key whose status is neither Valid nor Acquiring, on a
     * remotely connected device, triggers a request for a key valid 7200 seconds; unknown devices
     * and ids without a table entry are skipped.
     */
    private void acquireKey(String deviceId) {
        if (!running) {
            return;
        }

        final DeviceBase dd = DeviceCenter.getInstance().getDevice(deviceId);
        if (dd == null) {
            SpLogger.logWarn(TAG, "should have been seen---" + deviceId);
            return;
        }

        final SecureKey sk = secureKeys.get(deviceId);
        if (sk == null) {
            return;
        }

        switch (sk.checkStatus()) {
            case Valid:
                SpLogger.logDebug(TAG, "valid key status=" + deviceId);
                return;
            case Acquiring:
                SpLogger.logDebug(TAG, "acquiring key status=" + deviceId);
                return;
            default:
                if (!dd.isRemoteConnected()) {
                    return;
                }
                sk.beginAcquire();
                // The acquire start time is the identity of this attempt. For example if this
                // attempt starts at 100 and times out, and a later attempt starts at 200, a late
                // answer for 100 fails the stamp check and is ignored.
                final long stamp = sk.getAcquireStartTime();
                // 超时后若仍为同一次请求，则取消获取状态
                final Runnable timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        SpLogger.logDebug(TAG, "securekey timeout#" + dd.id + "-@" + stamp + ":" + sk.getAcquireStartTime());
                        if (stamp == sk.getAcquireStartTime()) {
                            sk.cancelAcquire();
                        }
                    }
                };
                SpLogger.logDebug(TAG, "req key#" + deviceId + "------------" + Thread.currentThread().getName());
                // The callback may run on another thread; the timeout it removes was posted on
                // handler, so removeCallbacks finds it.
                dd.requestSecureKey((short) 7200, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int code, String key) {
                        SpLogger.logDebug(TAG, "securekey#" + dd.id + "=" + code + " @" + stamp + ":" + sk.getAcquireStartTime());
                        handler.removeCallbacks(timeoutTask);
                        if (stamp == sk.getAcquireStartTime()) {
                            sk.cancelAcquire();
                            if (code == 200) {
                                updateKey(dd.id, key, (short) 7200);
                                // Stores the key under dd.id before notifying, so listeners that
                                // query hasValidKey see it as valid.
                                notifyResult(dd, key);
                            } else {
                                notifyError(dd, code, key);
                            }
                        }
                    }
                });
                // Posted after the request starts; if no answer arrives within 10 seconds the same
                // attempt is cancelled and the key becomes eligible again.
                handler.postDelayed(timeoutTask, 10000L);
                return;
        }
    }

    /**
     * what codes handled by callback on the key thread; msg.obj carries the device id for every
     * code except MSG_START.
     */
    static final int MSG_ADD_TASK = 11;
    static final int MSG_REMOVE_TASK = 12;
    static final int MSG_START = 13;
    static final int MSG_MARK_ACQUIRING = 14;
    static final int MSG_UNMARK_ACQUIRING = 15;
    static final int MSG_ITERATE = 13;

    /**
     * Runs on the key thread, so all table changes queued through Message are applied in the order
     * they were sent.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 向设备请求key
                case MSG_START:
                    if (!running)
                        return true;
                    // 未获取到key
                    boolean unfinished = false;
                    // Iterates every key, not just missing ones; acquireKey itself skips Valid and
                    // Acquiring entries.
                    for (String id : secureKeys.keySet()) {
                        acquireKey(id);
                        SecureKey sk = secureKeys.get(id);
                        if (sk == null || !SecureKey.KeyStatus.Valid.equals(sk.getCurrentStatus())) {
                            unfinished = true;
                        }
                    }

                    // Repeats every 10 seconds until every entry is Valid. With an empty table
                    // unfinished stays false and the loop stops until another MSG_START arrives.
                    if (handler != null && unfinished) {
                        handler.sendEmptyMessageDelayed(MSG_START, 10000L);
                    }
                    break;
                case MSG_ADD_TASK:
                    String tmpId = (String) msg.obj;
                    DeviceBase dd = DeviceCenter.getInstance().getDevice(tmpId);
                    // A device unknown to DeviceCenter gets no table entry, so nothing is acquired
                    // for it.
                    if (dd == null) {
                        return false;
                    }

                    // A new SecureKey with only an id has no key yet, which makes acquireKey
                    // request one; an existing entry is reused.
                    if (!secureKeys.containsKey(tmpId)) {
                        SpLogger.logDebug(TAG, "add task#" + tmpId);
                        SecureKey tmpKey = new SecureKey(tmpId);
                        secureKeys.put(tmpId, tmpKey);
                    }
                    acquireKey(tmpId);
                    break;
                case MSG_REMOVE_TASK:
                    secureKeys.remove((String) msg.obj);
                    break;
                case MSG_MARK_ACQUIRING:
                    String deviceId = (String) msg.obj;
                    // Marks a key as being fetched elsewhere, so acquireKey skips it; a missing
                    // entry is created under the center id, matching the id findKey uses later.
                    SecureKey markKey = findKey(deviceId);
                    if (markKey == null) {
                        SpLogger.logDebug(TAG, "mark key acquiring#" + deviceId);
                        DeviceBase center = DevicesHelper.findCenterById(deviceId);
                        String keyId = center != null ? center.id : deviceId;
                        markKey = new SecureKey(keyId);
                        secureKeys.put(keyId, markKey);
                    }
                    markKey.beginAcquire();
                    break;
                case MSG_UNMARK_ACQUIRING:
                    deviceId = (String) msg.obj;
                    // Unmark only cancels the Acquiring state of an existing entry; it never
                    // creates one.
                    SecureKey key = findKey(deviceId);
                    if (key != null) {
                        SpLogger.logDebug(TAG, "unmark key acquiring#" + deviceId);
                        key.cancelAcquire();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Parses any CoAP packet into a payload object: requests go through parseRequest without
     * decryption, responses through the version codec without decryption. Null input and
     * unparseable bytes throw.
     */
    public CoapPayload parseCoapPayload(byte[] packet) {
        if (packet == null)
            throw new NullPointerException("Null raw data");
        org.eclipse.californium.core.coap.Message coapMessage;
        try {
            DataParser dp = new DataParser(packet);
            if (dp.isRequest())
                coapMessage = dp.parseRequest();
            else
                coapMessage = dp.parseResponse();
        } catch (Exception e) {
            throw new IllegalFormatException("parse coap data err " + e);
        }

        // The version is detected before branching so a response is also decoded by its own codec.
        int coapVersion = detectVersion(coapMessage);

        if (coapMessage instanceof Request) {
            Request coapReq = (Request) coapMessage;
            return parseRequest(coapReq, false);
        }

        CoapResponse2 resp = getVersionHandler(coapVersion).parseResponse((Response) coapMessage, false, null);

        return resp;
    }

    /**
     * 构造Key获取请求
     */
    public byte[] buildGdskRequest() {
        int sno = seqCounter.next();
        Request coapReq = new Request(CoAP.Code.POST);
        String baseUri = CoapPath.V4_DEV_OPS_GDSK.getPath();
        String uri = CoapUtils.buildCoapUriWithParams(baseUri, "", getUserFullId(), "", sno);
        coapReq.setURI(uri);
        coapReq.setToken(new byte[0]);
        coapReq.setType(CoAP.Type.CON);
        coapReq.setMID(sno);

        JsonRequest2 payload = new SnoPayload(sno);
        String payloadStr = payload.toJson();

        coapReq.setPayload(payloadStr);

        return new Serializer().serialize(coapReq).getBytes();
    }

    /**
     * Wraps a reply's raw payload bytes as a confirmable JSON POST for the same target, decoding
     * the bytes as UTF-8 and reusing the caller's message id.
     */
    public byte[] buildProxyCommand(int messageId, Reply reply) {
        String payloadStr = new String(reply.payload.rawData, CoAP.UTF8_CHARSET);

        Request coapMessage = new Request(CoAP.Code.POST);
        coapMessage.setType(CoAP.Type.CON);
        coapMessage.setToken(new byte[0]);
        coapMessage.setMID(messageId);
        coapMessage.getOptions().setContentFormat(MediaTypeRegistry.APPLICATION_JSON);

        String uri = CoapUtils.buildCoapUri(reply, getUserFullId());
        coapMessage.setURI(uri);
        coapMessage.setPayload(payloadStr);

        RawData raw = new Serializer().serialize(coapMessage);

        SpLogger.logDebug(TAG, "proxyDevCommand ----uri:" + coapMessage.getURI() + "----payload:" + payloadStr);

        return raw.getBytes();
    }

    /**
     * Drops every entry, including ones shared by sub-devices; listeners are not notified.
     */
    public void clearKeys() {
        secureKeys.clear();
    }


    /**
     * Parses a command packet into a Reply. v4 paths go to parseV4Response; otherwise the error
     * code comes from the URI query, and a response whose code is not 200 returns without payload,
     * uri or device id. Requests always carry their payload.
     */
    public Reply parseCmdResponse(byte[] packet) {
        if (packet == null)
            return null;

        org.eclipse.californium.core.coap.Message coapMessage = null;
        boolean isRequest = false;
        try {
            DataParser dp = new DataParser(packet);
            isRequest = dp.isRequest();
            if (isRequest)
                coapMessage = dp.parseRequest();
            else
                coapMessage = dp.parseResponse();
        } catch (Exception e) {
            SpLogger.logError(TAG, "parseCmdResponse: e=" + e);
            return null;
        }

        String uri = coapMessage.getOptions().getUriPathString();

        // Checks the path prefix only, so any path starting with "v4" takes the v4 branch.
        if (!StringUtils.isEmpty(uri) && uri.startsWith("v4"))
            return parseV4Response(coapMessage);

        List<String> queries = coapMessage.getOptions().getUriQuery();
        int errCode = CoapUtils.parseErrCode(queries);
        int messageId = coapMessage.getMID();

        Reply reply = new Reply(errCode, messageId);
        reply.isResponse = !isRequest;

        if (reply.isResponse && errCode != 200) {
            return reply;
        }

        JsonPayload2 payload = new JsonPayload2();
        payload.rawData = coapMessage.getPayload();
        reply.payload = payload;
        reply.uri = coapMessage.getOptions().getUriPathString();
        reply.query = coapMessage.getOptions().getUriQueryString();
        reply.deviceId = CoapUtils.extractDevId(queries);

        return reply;
    }

    /**
     * Builds a confirmable POST telling a device about an OTA version; like buildGdskRequest, one
     * sno value is message id and URI sequence parameter.
     */
    public byte[] buildOtaNotification(int version) {
        int sno = seqCounter.next();
        Request coapReq = new Request(CoAP.Code.POST);
        String baseUri = CoapPath.V4_NTF_DEV_OTA.getPath();
        String uri = CoapUtils.buildCoapUriWithParams(baseUri, "", getUserFullId(), "", sno);
        coapReq.setURI(uri);
        coapReq.setToken(new byte[0]);
        coapReq.setType(CoAP.Type.CON);
        coapReq.setMID(sno);

        OtaNotificationReqPayload payload = new OtaNotificationReqPayload();
        payload.uv = version;
        String payloadStr = payload.toJson();

        coapReq.setPayload(payloadStr);

        return new Serializer().serialize(coapReq).getBytes();
    }

    /**
     * Removal runs on the key thread after any task already queued for the same id.
     */
    public void removeKeyAsync(String deviceId) {
        if (deviceId == null)
            return;

        Message msg = Message.obtain();
        msg.what = MSG_REMOVE_TASK;
        msg.obj = deviceId;
        if (handler != null)
            handler.sendMessage(msg);
    }

    /**
     * Like removeKey but without notifying listeners.
     */
    public void evictKey(String deviceId) {
        if (deviceId == null) {
            return;
        }

        if (secureKeys.containsKey(deviceId)) {
            secureKeys.remove(deviceId);
        }
    }

    /**
     * Null-safe wrapper that resolves the device to its center's key through findKey.
     */
    private SecureKey getKeyFor(DeviceBase d) {
        if (d == null)
            return null;

        return findKey(d.id);

    }

    /**
     * Builds a POST with the command's message id, path and a fresh sequence number, then turns it
     * into a response with _UNKNOWN_SUCCESS_CODE; the returned bytes are that response. Null for a
     * null argument.
     */
    public byte[] buildFileInfoRequest(Reply command, McuFileInfoRes upgradeInfoRes) {
        Request req = null;

        if (command != null && upgradeInfoRes != null) {
            req = Request.newPost();
            req.setMID(command.messageId);

            req.setToken(new byte[0]);

            String uri = CoapUtils
                .buildCoapUriWithParams(command.uri, "", getUserFullId(), "", seqCounter.next());
            req.setURI(uri);

            req.setPayload(upgradeInfoRes.toJson());

            return getInstance().serializeResponse(req, CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
        }

        return null;
    }

    /**
     * 对coap消息进行序列化
     */
    public byte[] serializeResponse(Request originReq, CoAP.ResponseCode statusCode) {
        Response resp = createResponse(originReq, statusCode);
        if (resp == null) {
            return null;
        }
        return new Serializer().serialize(resp).getBytes();
    }

    /**
     * Same as buildFileInfoRequest but with an opaque byte payload instead of JSON.
     */
    public byte[] buildRawRequest(Reply command, byte[] req) {
        Request request = null;

        if (command != null && req != null) {
            request = Request.newPost();
            request.setMID(command.messageId);

            request.setToken(new byte[0]);

            String uri = CoapUtils
                .buildCoapUriWithParams(command.uri, "", getUserFullId(), "", seqCounter.next());
            request.setURI(uri);

            request.setPayload(req);

            return getInstance().serializeResponse(request, CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
        }

        return null;
    }

    /**
     * Replaces the request's generic payload with one decoded into the placeholder's type from its
     * raw bytes; no decryption is done, and a request without payload is left as is.
     */
    public <T extends JsonRequest2> void decodeRequestPayload(final CoapRequest req,
                                                              final T placeHolder) throws InvalidParamException {

        if (placeHolder == null || req == null) {
            throw new InvalidParamException("req or pay is null!");
        }

        JsonPayload payload = req.getPayload();
        if (payload != null) {
            req.setPayload((JsonRequest2) placeHolder.fromJson(payload.rawData));
        }
    }

    /**
     * Builds the request as buildRequest does and returns its bytes; serialization failures are
     * turned into InvalidParamException naming the request id.
     */
    public byte[] serializeRequest(int messageId,
                                   CoapClientInfo requestConfig,
                                   JsonRequest2 userPayload) throws InvalidParamException, ExpiredKeyException {
        if (messageId < 0) {
            messageId = seqCounter.next();
        }

        CoapRequest req = buildRequest(messageId, requestConfig, userPayload);

        byte[] data = null;
        try {
            data = req.serialize();
        } catch (Exception e) {
            throw new InvalidParamException(requestConfig.requestId+" Serialize request failed =" + e);
        }
        return data;
    }

    /**
     * 通过coap协议将数据发送到目标设备。
     *
     * @param messageId      本次请求的唯一id，如果小于零，则框架内部自动分配，不同请求必须保证次参数唯一。
     * @param requestConfig  描述请求的关键参数，必填。
     * @param userPayload    附加数据，若不需要则填空
     */
    public void sendCoapRequest(int messageId,
                                CoapClientInfo requestConfig,
                                JsonRequest2 userPayload) throws InvalidParamException, ExpiredKeyException {

        // Sent without a callback, so no answer is parsed and the 414 retry in handleResponse
        // never applies.
        CoapRequest req = buildRequest(messageId, requestConfig, userPayload);
        dispatch(req, -1, null);
    }

    /**
     * Same pattern as buildFileInfoRequest, with a flag result as the JSON payload.
     */
    public byte[] buildFlagRequest(Reply cmd, McuFlagRes flagRes) {
        Request request = null;

        if (cmd != null && flagRes != null) {
            request = Request.newPost();
            request.setMID(cmd.messageId);

            request.setToken(new byte[0]);

            String uri = CoapUtils
                .buildCoapUriWithParams(cmd.uri, "", getUserFullId(), "", seqCounter.next());
            request.setURI(uri);

            request.setPayload(flagRes.toJson());

            return getInstance().serializeResponse(request, CoAP.ResponseCode._UNKNOWN_SUCCESS_CODE);
        }

        return null;
    }

    @Override
    public void onDeviceRemoved(DeviceBase dd) {
        if (dd == null) {
            return;
        }

        removeKeyAsync(dd.id);
    }

    // -------------------application events------------------------------//
    public synchronized void removeListener(ResultHandler onResult) {
        if (onResult == null)
            return;

        int idx = ListUtils.indexOf(listeners, onResult);
        if (idx >= 0) {
            listeners.remove(idx);
        }
    }

    /**
     * True only when the entry is in the Valid state and not expired; an unknown device or a
     * missing center key gives false.
     */
    public boolean hasValidKey(String deviceId) {
        SecureKey sk = findKey(deviceId);
        if (sk == null)
            return false;

        SpLogger.logDebug(TAG,
            "has valid secure key#" + deviceId + "#" + (sk.getKey() != null) + "," + sk.getCurrentStatus());
        return SecureKey.KeyStatus.Valid.equals(sk.getCurrentStatus()) && !sk.isExpired();
    }

    /**
     * Lets code that fetches a key by itself block the key thread from requesting a second one for
     * the same device.
     */
    public void markAcquiring(String deviceId) {
        if (deviceId == null)
            return;

        Message msg = Message.obtain();
        msg.what = MSG_MARK_ACQUIRING;
        msg.obj = deviceId;
        if (handler != null)
            handler.sendMessage(msg);
    }

    /**
     * The response takes the request's options and payload as well as its status, so the result
     * echoes the request's URI and body.
     */
    public Response createResponse(Request originReq, CoAP.ResponseCode statusCode) {
        if (originReq == null) {
            return null;
        }

        Response resp = Response.createResponse(originReq, statusCode);
        resp.setOptions(originReq.getOptions());
        resp.setPayload(originReq.getPayload());

        return resp;
    }

    /**
     * 获取coap消息版本
     */
    private int detectVersion(org.eclipse.californium.core.coap.Message coapMessage) {
        String uri = coapMessage.getOptions().getUriPathString();
        if (uri != null && uri.startsWith("v4")) {
            return 4;
        } else {
            String params = coapMessage.getOptions().getUriQueryString();
            if (params.contains("ver=3.0")) {
                return 3;
            } else {
                return 1;
            }
        }
    }

    /**
     * Ensures components are initialized before the first request is decoded, then hands it to the
     * codec for its version.
     */
    public CoapRequest parseRequest(Request coapMessage,
                                    boolean tryDecrypt) throws
        InvalidParamException, ExpiredKeyException, NumberFormatException, PatternSyntaxException {
        ensureInitialized();
        int coapVersion = detectVersion(coapMessage);

        return getVersionHandler(coapVersion).parseRequest(coapMessage, tryDecrypt);

    }

    /**
     * Success responses keep code 200 with their payload. Other response codes become their
     * numeric value and are replaced by the ec field of a JSON error body when one is present.
     * Requests keep 200.
     */
    private Reply parseV4Response(org.eclipse.californium.core.coap.Message coapMessage) {
        List<String> queries = coapMessage.getOptions().getUriQuery();
        int messageId = coapMessage.getMID();

        Reply reply = new Reply(200, messageId);
        JsonPayload2 payload = new JsonPayload2();
        payload.rawData = coapMessage.getPayload();
        reply.payload = payload;
        reply.uri = coapMessage.getOptions().getUriPathString();
        reply.query = coapMessage.getOptions().getUriQueryString();

        reply.deviceId = CoapUtils.extractDevId(queries);
        if (coapMessage instanceof Response) {
            CoAP.ResponseCode respCode = ((Response) coapMessage).getCode();
            reply.errorCode =
                CoAP.ResponseCode.isSuccess(respCode) ? 200 : respCode.value;
            reply.isResponse = true;
        } else {
            reply.isResponse = false;
        }

        try {
            if (reply.errorCode == 200) {

            } else {
                // Error codes from 1000 to 1199 are shifted by 10000; for example ec 1050 becomes
                // 11050, while 1200 stays 1200.
                String errPayload = coapMessage.getPayloadString();
                if (!TextUtils.isEmpty(errPayload)) {
                    ErrCodeInfo codeInfo =
                        JsonUtils.fromJson2(errPayload, ErrCodeInfo.class);
                    // 将1000~1199的错误码转换到单独的区段
                    if (codeInfo.ec >= 1000 && codeInfo.ec < 1200)
                        codeInfo.ec += 10000;
                    reply.errorCode = codeInfo.ec;
                    SpLogger
                        .logDebug(TAG, " errPayload = " + errPayload + ", changeCode = " + codeInfo.ec);

                }
                return reply;
            }
        } catch (Exception e) {
            SpLogger.logDebug(TAG, "parseCmdV4Response: e=" + e);
        }

        return reply;
    }

    /**
     * Decodes a response, decrypting when a non-empty key is stored for the device named in its
     * query; requests and unparseable packets give null.
     */
    public Reply parseResponse(byte[] packet) {
        if (packet == null) {
            return null;
        }

        org.eclipse.californium.core.coap.Message coapMessage;
        try {
            DataParser dp = new DataParser(packet);
            if (dp.isRequest())
                coapMessage = dp.parseRequest();
            else
                coapMessage = dp.parseResponse();
        } catch (Exception e) {
            SpLogger.logError(TAG, "parse coap message err" + e);
            return null;
        }

        int coapVersion = detectVersion(coapMessage);
        List<String> queries = coapMessage.getOptions().getUriQuery();
        String deviceId = CoapUtils.extractDevId(queries);
        SecureKey key = findKey(deviceId);
        String secureKey = null;
        if (key != null) {
            secureKey = key.getKey();
        }

        if (coapMessage instanceof Response) {

            CoapResponse2 resp = getVersionHandler(coapVersion).parseResponse((Response) coapMessage,
                !TextUtils.isEmpty(secureKey), secureKey);
            return CoapUtils.toCommand(resp);
        }

        return null;
    }

    /**
     * Decrypts the request's raw payload with the device's key and decodes it into the
     * placeholder's type. A missing key throws ExpiredKeyException; an empty payload is left as
     * is.
     */
    public <T extends JsonRequest2> void decodeNotifyPayload(final CoapRequest req, final T
        placeHolder) {

        if (req == null || placeHolder == null) {
            throw new InvalidParamException("req or pay is null!");
        }

        SecureKey sk = findKey(req.getDeviceId());
        if (sk == null) {
            throw new ExpiredKeyException(req.getDeviceId(),
                "cannot find key of notification#" + req.getDeviceId());
        }

        JsonPayload payload = req.getPayload();
        if (payload != null && payload.rawData != null && payload.rawData.length > 0) {
            req.setPayload((JsonRequest2) placeHolder
                .fromJson(StaCipher.decryptBytes(payload.rawData, sk.getKey())));
        }

    }

    /**
     * Decrypts with the current key of the device's center; returns null for null input and throws
     * when no key entry exists.
     */
    public byte[] decryptPayload(byte[] materials, String deviceId) throws ExpiredKeyException {
        if (null == deviceId || materials == null) {
            return null;
        }

        SecureKey sk = findKey(deviceId);
        if (sk == null) {
            // 可能出现密钥过期 或未获取到密钥情况，此时，无法解析notification消息
            throw new ExpiredKeyException(deviceId, "cannot find key of notification#" + deviceId);
        }
        return StaCipher.decryptBytes(materials, sk.getKey());
    }

    @Override
    public void notifyEvent(int version, String gatewayId, String shortAddr, JsonRequest2 reply) {
        CoapCodec coapCodec = getVersionHandler(version);
        coapCodec.notifyEvent(version,gatewayId,shortAddr, reply);
    }

    /**
     * Sends with a callback, starting the retry count at 0 so handleResponse can rebuild the
     * request up to 3 times after a 414.
     */
    public void sendWithCallback(int messageId,
                                 CoapClientInfo requestConfig,
                                 final JsonRequest2 userPayload,
                                 ResultCallback<CoapResponse2> callback) throws
        InvalidParamException, ExpiredKeyException {
        CoapRequest req = buildRequest(messageId, requestConfig, userPayload);
        req.applyAckTimeout();

        dispatch(req, 0, callback);
    }

    /**
     * Builds an unsent CoapRequest: a negative messageId takes the next counter value, the codec
     * encodes the URI, and when encryption is enabled the key is stored as the request's label.
     * Throws when the config is null, the codec gives no URI, or an encrypted request has no key.
     */
    public CoapRequest buildRequest(int messageId,
                                    CoapClientInfo requestConfig,
                                    JsonRequest2 userPayload) throws InvalidParamException,
        ExpiredKeyException {
        if (requestConfig == null) {
            throw new InvalidParamException("CoAP option is NULL");
        }

        if (messageId < 0) {
            messageId = seqCounter.next();
        }

        CoapRequest req = new CoapRequest(requestConfig);
        req.setToken(new byte[0]);
        req.setMessageId(messageId);
        req.assignSeqNo();

        // Stores the request's sequence number on the shared config object, so a later rebuild
        // from the same config overwrites it.
        requestConfig.retries = req.getSeqNo();

        String uriQuery =
            getVersionHandler(requestConfig.coapVersion).encodeParam(requestConfig, getUserFullId(),
                messageId);
        if (uriQuery == null) {
            throw new InvalidParamException("Null uriQuery is not allowed!");
        }
        SpLogger.logDebug(TAG, requestConfig.requestId + "　coap uri=" + uriQuery);

        req.setUri(uriQuery);
        req.setPayload(userPayload);
        if (requestConfig.enabled) {
            SecureKey sk = findKey(requestConfig.requestId);
            if (sk == null) {
                throw new ExpiredKeyException(requestConfig.requestId,messageId+": Expired or none key for " + requestConfig.path);
            }
            // The label travels with the request; handleResponse passes it to the codec to decode
            // the answer.
            req.setLabel(sk.getKey());
        }
        // The payload is read back after the label is set, so the expanded JSON below is taken
        // from the request itself.
        String expanded = req.getPayloadJson();
        // Only non-v4 payloads get the sequence number added.
        if (requestConfig.coapVersion != 4) {
            req.setPayload(CoapUtils.buildSerialPayload(requestConfig.path, expanded, req.getSeqNo()));
        } else {
            req.setPayload(expanded);
        }
        return req;
    }

    /**
     * Sends through the client endpoint; retry is -1 for fire-and-forget sends and counts rebuilds
     * otherwise.
     */
    private void dispatch(final CoapRequest req, final int retry, final ResultCallback<CoapResponse2> callback) {
        SpLogger.logDebug(TAG, "send-uri-" + req.getUriPath() + "==#" + req.getMessageId() + "@" + req.getSeqNo());
        // Without a callback, no ResponseCallback is passed, so the response is never parsed.
        ResponseCallback coapCallback = callback != null ? new ResponseCallback() {
            @Override
            public void onFailure(int code) {
                SpLogger.logError(TAG, "ctrl failed @" + req.getMessageId() + "-#" + req.getDeviceId() + "-" + code);
                callback.onResultCallback(code, null);
            }

            @Override
            public void onLoad(CoapResponse response) {
                // Both failure and load results go to the caller's callback, with null data on
                // failure.
                handleResponse(response, req, callback, retry);
            }
        } : null;
        requestClient.sendRequest(coapCallback, req);
    }

    /**
     * Decodes with the request's label as key. Error 414 triggers a rebuild and resend while retry
     * is 0, 1 or 2, so retries 0 to 2 send three new requests; any other code, or the 414 after
     * the third retry, goes to the callback.
     */
    private void handleResponse(CoapResponse response, CoapRequest req,
                                ResultCallback<CoapResponse2> callback, int retry) {
        SpLogger.logDebug(TAG, "ctrl resp@" + req.getSeqNo() + "--" + response.advanced().getOptions());
        CoapResponse2 resp = getVersionHandler(req.getCoapClient().coapVersion).parseResponse(response.advanced(), true, req.getLabel());
        if (resp.getErrorCode() == 414) {
            SpLogger.logWarn(TAG,
                "ctrl resp invalid serialNo===#" + req.getDeviceId() + " @" + req.getSeqNo() + "[" + req.getUriPath() + "#" + req.getMessageId() + "]===="
                + retry);
            // 序列号无效时重新构造请求，最多重试3次
            if (retry >= 0 && retry < 3) {
                // The rebuilt request keeps the payload but gets a new message id and sequence
                // number, so the endpoint does not take its answer for a duplicate of the first.
                CoapRequest retryReq = buildRequest(-1, req.getCoapClient(), req.getPayload());
                retryReq.applyAckTimeout();
                dispatch(retryReq, retry + 1, callback);
            } else {
                callback.onResultCallback(resp.getErrorCode(), resp);
            }
        } else {
            callback.onResultCallback(resp.getErrorCode(), resp);
        }
    }

    public void setExecutor(ScheduledExecutorService executorService) {
    }

    /**
     * These setters pass handlers to the server; startServer must have run, as coapServer is used
     * without a null check.
     */
    public void setReplyListener(OnReplyListener sessionHandler) {
        coapServer.setSessionHandler(sessionHandler);
    }



  public void setStatusListener(OnStatusListener statusHandler) {
    coapServer.setStatusHandler(statusHandler);
  }

  public void setEventListener(OnEventListener eventHandler) {
    coapServer.setEventHandler(eventHandler);
  }

  public void setNotifyListener(OnNotifyListener dataHandler) {
        coapServer.setDataHandler(dataHandler);
    }

    /**
     * Wraps the handler weakly and skips it when ListUtils.indexOf already finds it in the list.
     */
    public synchronized void addListener(ResultHandler onResult) {
        if (onResult == null)
            return;

        int idx = ListUtils.indexOf(listeners, onResult);
        if (idx < 0) {
            listeners.add(new WeakReference<ResultHandler>(onResult));
        }
    }

    /**
     * Posted to the main looper, like notifyMessage, so handlers run on the UI thread.
     */
    private void notifyError(final DeviceBase device, final int code, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            for (WeakReference<ResultHandler> item : listeners) {
                ResultHandler listener = item.get();
                if (listener != null)
                    listener.onError(device, code, error);
            }
            }
        });


    }

    /**
     * Sends the newly stored key to every live handler on the main looper.
     */
    private void notifyResult(final DeviceBase device, final String key) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
            for (WeakReference<ResultHandler> item : listeners) {
                ResultHandler listener = item.get();
                if (listener != null)
                    listener.onResult(device, key);
            }
                }
            });

    }


  /**
   * Selects the codec by version number; anything other than 1, 3 or 4 gets the logging fallback.
   */
  CoapCodec getVersionHandler(int version) {
    switch (version) {
      case 1:
        return eventRouter;
      case 3:
        return v3Handler;
      case 4:
        return v4Codec;
      default:
        return defaultHandler;
    }
  }

  /**
   * Copies the firmware version onto the device held by DeviceCenter, then queues a key task for
   * its center, or for the device itself when it has none. Unknown and locally forbidden devices
   * are skipped.
   */
  public void onDeviceUpdated(DeviceBase d) {
    if (d == null) {
      return;
    }
    String devId = d.id;

    DeviceBase dd = DeviceCenter.getInstance().getDevice(d.id);
    if (dd == null || dd.isLocalForbidden()) {
      return;
    }

    dd.firmwareVerion = d.firmwareVerion;

    DeviceBase gw = DevicesHelper.resolveCenter(dd);
    String id = gw != null ? gw.id : devId;
    addKeyTask(id);
  }

  @Override
  public void onOverflow() {
    Map<DeviceBase, ?> deviceListMap =  DevicesHelper.groupByCenter(DeviceCenter.getInstance().getAllDevices());
    SpLogger.logDebug(TAG, "serial no wil reset, req k==" + deviceListMap.keySet());

    for (DeviceBase d : deviceListMap.keySet()) {
      refreshKey(d);
    }

    CoapRequest.idGenerator.reset();
  }

}
