/*
 * Represents one CoAP request to a device together with its delivery state, and carries the reply
 * back to a ReplyListener. A Command is made through a constructor, one of the createLocal,
 * createRemote or createAuto factories, or CommandBuilder. CommandQueue.send then calls setQueue,
 * which gives the command a message id if it has none. getRequestData serializes the request once
 * on demand, and markSent starts the clock that isExpired checks. At most one of deliverReply and
 * onExpired reaches the listener, because both go through tryMarkDelivered, and failed non-GET
 * results are also reported to the service logger.
 */
package com.cydalin.spotmau.coredev.command;

import android.os.SystemClock;

import app.service.ServiceLocator;
import com.cydalin.common.json.JsonModel;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.CoapRequest;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.californium.core.coap.CoAP;

public class Command {
    private static final String TAG = "CmdQueue";
    /**
     * Mirrors the four CoAP message types, with conversions in both directions.
     */
    public enum Type {
        CON, NON, ACK, RST;

        /**
         * Any value other than CON, NON or ACK, including null, maps to RST, because equals is
         * called on the constants and never on the argument.
         */
        static Type valueOf(CoAP.Type cType){
            if(CoAP.Type.CON.equals(cType))return CON;
            if(CoAP.Type.NON.equals(cType))return NON;
            if(CoAP.Type.ACK.equals(cType))return ACK;
            return RST;
        }

        CoAP.Type toCoapType(){
            switch (this){
                case CON:return CoAP.Type.CON;
                case NON:return CoAP.Type.NON;
                case ACK:return CoAP.Type.ACK;
                case RST:
                default:
                    return CoAP.Type.RST;
            }
        }
    };
    /**
     * Each constant carries the int that is stored in CoapRequest.code. notifyFailure compares
     * against that value, not the ordinal, and valueOf(int) decodes it.
     */
    public enum Code {
        GET(1),
        POST(2),
        PUT( 3),
        DELETE( 4);

        public CoAP.Code toCoapCode(){
            switch (this){
                case GET:return CoAP.Code.GET;
                case PUT:return CoAP.Code.PUT;
                case DELETE:return CoAP.Code.DELETE;
                case POST:
                default:
                    return CoAP.Code.POST;
            }
        }

        /**
         * Inverse of value: 1 to 4 give GET, POST, PUT and DELETE. Any other number, for example 0
         * or 5, throws IllegalArgumentException instead of falling back to a default.
         */
        public static Code valueOf(int code) {
            switch (code) {
                case 1:return GET;
                case 2:return POST;
                case 3:return PUT;
                case 4:return DELETE;
                default:
                    throw new IllegalArgumentException("Unknwon CoAP request code " + code);
            }
        }
        public final int value;
        private Code(int code) {
            this.value = code;
        }
    };

    /**
     * Holds the request fields that getRequestData serializes. Several setters write straight into
     * it, so a change made after serialization does not reach the cached requestData.
     */
    private final CoapRequest option;
    private CommandQueue queue;
    /**
     * Key in the queue's pending map and one of the two fields used by equals and hashCode.
     * setQueue replaces any value below 1.
     */
    private int messageId;
    private ReplyListener listener;
    /**
     * Set by cancel, which the queue calls when it expires or cancels the command. It is only read
     * through isCancelled.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Cached serialized bytes, filled by the first getRequestData call or supplied directly
     * through setRequestData or the builder.
     */
    private byte[] requestData;
    private AdapterType adapterType = AdapterType.Auto;
    private DeviceBase device;
    private JsonRequest2 payload;
    private Object tag;
    private volatile boolean delivered;
    /**
     * Stays at -1 unless setTtl stores a value or the builder supplies a positive one.
     */
    private long ttl = -1L;
    /**
     * Window after markSent that isExpired measures against; the default is 20 000 ms.
     */
    private long timeoutMillis = 20L * 1000;

    /**
     * replyTimeout and delay are only stored and returned here. Each stays at -1 until set.
     */
    private long replyTimeout = -1L;
    private long delay = -1L;
    private boolean sticky;
    /**
     * 命令发送时间，初始为-1，用于处理超时时间。
     */
    private long sentTime = -1L;

    /**
     * Assigned only by CommandBuilder.build and shown in toString.
     */
    private Reply reply;

    /**
     * Used by CommandBuilder. It leaves device null and messageId at 0, so setQueue assigns an id
     * when the command is queued.
     */
    public Command(CoapRequest option) {
        if (option == null) {
            throw new NullPointerException("Command option cannot be null");
        }
        this.option = option;
    }

    public ReplyListener getListener() {
        return listener;
    }

    public CommandQueue getQueue() {
        return queue;
    }

    /**
     * Only exact Command instances can be equal, not subclasses, and only when both messageId and
     * device match. hashCode combines the same two fields, so the two methods stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        Class<?> cmdCls = o.getClass();
        if (Command.class != cmdCls) return false;
        Command cmd = (Command) o;
        if (this.messageId != cmd.messageId) return false;
        if (!device.equals(cmd.getDevice())) return false;
        return true;
    }

    public boolean isSticky() {
        return sticky;
    }

    public DeviceBase getDevice() {
        return device;
    }

    /**
     * Returns null for builder-made commands that were given no device.
     */
    public String getDeviceId() {
        return (device == null) ? null : device.id;
    }

    @Override
    public int hashCode() {
        int result = 31 + messageId;
        result = 31 * result + device.hashCode();
        return result;
    }

    public int getMessageId() {
        return messageId;
    }

    public CoapRequest getOption() {
        return this.option;
    }

    public String getUri() {
        return option.path;
    }

    public JsonRequest2 getPayload() {
        return payload;
    }

    /**
     * On the first call it fills an empty host and a non-positive observeSeq with fixed defaults,
     * clears option.enabled, and asks CoapManager to encode messageId, option and payload. Later
     * calls return the cached array, so the id and payload must be settled before the first call.
     */
    public byte[] getRequestData() {
        if (requestData == null) {
            if (StringUtils.isEmpty(option.host)) {
                option.host = "10.10.10.10";
            }
            if (this.option.observeSeq <= 0) {
                this.option.observeSeq = 8090;
            }
            this.option.enabled = false;
            this.requestData = CoapManager.getInstance().serializeRequest(messageId, option, payload);
        }
        return requestData;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Derived from option.type on every call, so the value follows setType even after the bytes
     * are cached.
     */
    public Type getType() {
        return Type.valueOf(option.type);
    }

    public long getDelay() {
        return delay;
    }

    public long getTtl() {
        return ttl;
    }

    public long getReplyTimeout() {
        return replyTimeout;
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * A command that was never sent never expires. Otherwise, with the 20 000 ms default: sent at
     * 1000 and checked at 21001 gives 20001 > 20000, so it has expired; checked at 21000 it has
     * not.
     */
    public boolean isExpired() {
        if (this.sentTime < 0) return false;
        return SystemClock.elapsedRealtime() - this.sentTime > this.timeoutMillis;
    }

    @Override
    public String toString() {
        return "Cmd" + "{mid=" + messageId + ", t=" + adapterType
                +", opt=" + option
                + ", CL=" + cancelled
                + ", snt=" + sentTime
                + ", DLV=" + delivered
                + ", requestData=" + requestData + ", reply=" + reply + "}";
    }

    public boolean isRetransmit() {
        return option.secure;
    }

    /**
     * A null payload counts as valid. Otherwise valid() must return 0, and any other code rejects
     * the command.
     */
    public boolean isValid() {
        JsonModel p = payload;
        if (p == null) return true;
        int err = p.valid();
        return 0 == err;
    }

    /**
     * Sets the flag without checking it, so any later deliverReply or onExpired returns without
     * calling the listener.
     */
    public void markDelivered() {
        delivered = true;
    }

    /**
     * A synchronized test-and-set. When a reply and an expiry race on different threads, only the
     * first caller gets true; every later call gets false.
     */
    private synchronized boolean tryMarkDelivered() {
        if (delivered) return false;
        delivered = true;
        return true;
    }

    /**
     * Called from the queue's timeout sweep after the command is cancelled. The flag is set before
     * the listener check, so even with no listener a late reply is dropped. Otherwise the listener
     * gets a Reply with error code 1000 whose device id is option.requestId.
     */
    public void onExpired() {
        SpLogger.logDebug(TAG, "id=" + messageId + "-expired-" + delivered);
        if (!tryMarkDelivered()) return;
        ReplyListener lsn = getListener();

        if (lsn == null) {
            SpLogger.logWarn(TAG, "id=" + messageId + "-listen null-");
            return;
        }
        Reply reply = new Reply(1000, messageId, option.requestId, null);
        lsn.onReply(this, reply);
        notifyFailure(reply);
    }

    /**
     * Uses elapsed realtime, which is monotonic since boot, so wall-clock changes do not affect
     * isExpired.
     */
    public void markSent() {
        sentTime = SystemClock.elapsedRealtime();
    }

    /**
     * Reads option.autoRetry, which CommandBuilder.withMainThread sets. CommandQueue uses it to
     * run onExpired on the main looper instead of the executor.
     */
    public boolean isOnMainThread() {
        return option.autoRetry;
    }

    /**
     * For example, a POST ending with code 1000 is reported with device id, code and uri, while a
     * GET ending with 1000 or any command ending with 200 reports nothing.
     */
    private void notifyFailure(Reply reply) {
        if (200 != reply.errorCode) {
            if (Code.GET.value == this.option.code) {
                return;
            }
            //无论AdapterType，统一上报遥控失败
            ServiceLocator.getLogger().reportCmdFault(getDeviceId(), reply.errorCode, getUri());
        }
    }

    /**
     * Unlike deliverReply, this neither checks nor sets delivered and reports no failure. The
     * listener therefore gets every reply passed here, even after deliverReply or onExpired has
     * run.
     */
    public void onReply(Reply reply) {
        SpLogger.logDebug(TAG, "id=" + messageId + "-reply-" + delivered);
        ReplyListener lsn = getListener();
        if (lsn == null) {
            SpLogger.logWarn(TAG, "id=" + messageId + "-listen null-");
            return;
        }
        lsn.onReply(this, reply);
    }

    public void setReplyTimeout(long replyTimeout) {
        this.replyTimeout = replyTimeout;
    }

    /*
    从全局队列移除
     */
    public void finish() {
        // The removal is posted to the queue's worker thread rather than done here. A command
        // never passed to CommandQueue.send has no queue, and nothing happens.
        CommandQueue cmdQueue = queue;
        if (cmdQueue != null) {
            cmdQueue.postRemove(this);
        }
    }

    public AdapterType getAdapterType() {
        return adapterType;
    }

    /**
     * All three factories use id -1, code POST and no payload, and differ only in AdapterType. The
     * id is assigned later by setQueue.
     */
    public static Command createLocal(DeviceBase device, Type type, String uri) {
        return new Command(device, AdapterType.LocalWifi, type, uri, null);
    }

    public static Command createRemote(DeviceBase device, Type type, String uri) {
        return new Command(device, AdapterType.Remote, type, uri, null);
    }

    public static Command createAuto(DeviceBase device, Type type, String uri) {
        return new Command(device, AdapterType.Auto, type, uri, null);
    }

    /**
     * Called by CommandQueue.send before dispatch. An id below 1 (-1 from the factories, 0 from
     * the builder) becomes the value of queue.getTimeout(). A positive id set earlier is kept, so
     * callers choosing ids must avoid clashes in the pending map.
     */
    public void setQueue(CommandQueue queue) {
        this.queue = queue;
        if (messageId < 1) {
            messageId = queue.getTimeout();
        }
    }

    public void setTtl(long value) {
        this.ttl = value;
    }

    /**
     * Writes option.coapVersion, the same field the main constructor fills from the device.
     */
    public void setOptionSeq(int value) {
        option.coapVersion = value;
    }

    public Command(int id, DeviceBase device, AdapterType atype, Type ctype, String uri, JsonRequest2 body) {
        this(id, device, atype, ctype, uri, body, Code.POST);
    }

    public Command(DeviceBase device, AdapterType atype, Type ctype, String uri, JsonRequest2 body) {
        this(-1, device, atype, ctype, uri, body);
    }

    /**
     * Only sets the flag. It neither removes the command from the queue nor notifies the listener.
     */
    public void cancel() {
        this.cancelled.set(true);
    }

    /**
     * device must be non-null, since device.id and its CoAP version are read here.
     */
    public Command(int id, DeviceBase device, AdapterType atype, Type ctype, String uri, JsonRequest2 body, Code code) {
        this.messageId = id;
        this.adapterType = atype;
        this.device = device;

        // Each command made through this constructor gets its own new CoapRequest, with requestId
        // from device.id and coapVersion from the device.
        this.option = new CoapRequest();
        this.option.requestId = device.id;
        this.option.coapVersion = device.getCoapVer();
        this.option.type = ctype.toCoapType();
        this.option.path = uri;
        this.option.code = code.value;
        this.payload = body;
    }

    /**
     * Path for a matched reply. Only the first of deliverReply and onExpired passes
     * tryMarkDelivered, and the listener runs before notifyFailure.
     */
    public void deliverReply(final Reply reply) {
        SpLogger.logDebug(TAG, "id=" + messageId + "-reply-" + delivered);
        if (!tryMarkDelivered()) return;
        ReplyListener lsn = getListener();
        if (lsn == null) {
            SpLogger.logWarn(TAG, "id=" + messageId + "-listen null-");
            return;
        }
        lsn.onReply(this, reply);
        notifyFailure(reply);
    }

    /**
     * Only isExpired reads this. The queue sweeps every 15 s, so expiry is noticed later than this
     * value.
     */
    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setAdapterType(AdapterType adapterType) {
        this.adapterType = adapterType;
    }

    /**
     * Writes into option, so once getRequestData has cached the bytes, the change shows in getType
     * but not in the serialized request.
     */
    public void setType(Type type) {
        option.type = type.toCoapType();
    }

    public void setPayload(JsonRequest2 payload) {
        this.payload = payload;
    }

    public void setRequestData(byte[] requestData) {
        this.requestData = requestData;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setListener(ReplyListener listener) {
        this.listener = listener;
    }

    /**
     * Collects settings in its own CoapRequest, which build hands to the new Command without
     * copying. Reusing one builder makes its commands share and mutate the same option.
     */
    public static class CommandBuilder {
        private AdapterType adapterType = AdapterType.Auto;
        private JsonRequest2 payload;
        private DeviceBase device;
        private Reply reply;
        private CoapRequest option = new CoapRequest();
        private byte[] requestData;
        private boolean sticky;
        private long ttl = -1L;
        private long replyTimeout = -1L;
        /**
         * Defaults to 0 here, but build copies only positive values, so the Command then keeps its
         * -1.
         */
        private long delay;

        public CommandBuilder withAdapterType(AdapterType adapterType) {
            this.adapterType = adapterType;
            return this;
        }

        public CommandBuilder withMainThread(boolean onMainthread) {
            option.autoRetry = onMainthread;
            return this;
        }

        public CommandBuilder withReplyTimeout(int ms) {
            replyTimeout = ms;
            return this;
        }

        public CommandBuilder withCode(Code code) {
            option.code = code.value;
            return this;
        }
        public CommandBuilder withTtl(int timeoutMs) {
            ttl = timeoutMs;
            return this;
        }

        public CommandBuilder withType(Type cmdType) {
            option.type = cmdType.toCoapType();
            return this;
        }

        /**
         * Also copies device.id into option.requestId, which onExpired uses as the device id of
         * its timeout reply.
         */
        public CommandBuilder withDevice(DeviceBase device) {
            if (device == null) {
                throw new NullPointerException("Device object cannot be NULL");
            }
            this.device = device;
            option.requestId =device.id;
            return this;
        }

        public CommandBuilder withUri(String uri) {
            option.path = uri;
            return this;
        }

        public CommandBuilder withPayload(JsonRequest2 payload) {
            this.payload = payload;
            return this;
        }

        /**
         * Null is ignored; otherwise the entries are merged into the option through addQueryMap.
         */
        public CommandBuilder withHeaders(Map<String, String> headers) {
            if (headers == null) return this;
            option.addQueryMap(headers);
            return this;
        }

        public CommandBuilder withOptionSeq(int value) {
            this.option.coapVersion = value;
            return this;
        }

        public CommandBuilder withRequestData(byte[] requestData) {
            this.requestData = requestData;
            return this;
        }

        public CommandBuilder withDelay(long value) {
            this.delay = value;
            return this;
        }

        public CommandBuilder withSticky(boolean sticky) {
            this.sticky = sticky;
            return this;
        }

        /**
         * ttl, replyTimeout and delay are copied only when positive. For example, withTtl(0)
         * leaves the Command's ttl at -1, while withTtl(5000) gives 5000. The message id is not
         * set here and is assigned on enqueue.
         */
        public Command build() {
            Command all = new Command(option);
            all.adapterType = this.adapterType;
            all.payload = this.payload;
            all.device = device;
            all.reply = reply;
            all.requestData = requestData;
            if (ttl > 0) {
                all.ttl = ttl;
            }
            if (replyTimeout > 0) {
                all.replyTimeout = replyTimeout;
            }
            if (delay > 0) {
                all.delay = delay;
            }
            all.sticky = sticky;
            return all;
        }
    }
}
