/*
 * Serves as a lazily created singleton that builds and parses CoAP frames with Californium, sends
 * commands straight to devices on the LAN and holds a session key per device id. Frames for the
 * cloud path get their message id from nextMid and the dev_id and user_id queries from newFrame.
 * LAN commands look up the device's key first and are refused without a valid one. Key requests
 * run on the executor, which, like the client, is created on first use unless one is set.
 * Listeners set before or after start both reach the notification server.
 */
package com.cydalin.core.coap;

import android.text.TextUtils;

import com.cydalin.business.center.device.MonitorConfig;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logger;
import com.cydalin.core.coap.bean.CBindDevReqPayload;
import com.cydalin.core.coap.bean.CFindReqPayload;
import com.cydalin.core.coap.bean.CFindResPayload;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.coap.bean.CRes;
import com.cydalin.core.coap.bean.CSubscribeReqPayload;
import com.cydalin.core.coap.bean.CTarget;
import com.cydalin.core.coap.bean.CUnsubscribeReq;
import com.cydalin.core.coap.bean.PayloadAdpater;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.coap.extend.ExCoapClient;
import com.cydalin.core.coap.extend.ExCoapHandler;
import com.cydalin.core.coap.extend.ExCoapServer;
import com.cydalin.core.coap.extend.ExRequest;
import com.cydalin.core.coap.extend.ExResponse;
import com.cydalin.core.coap.extend.ExUtils;
import com.cydalin.core.coap.extend.SecureKey;
import com.cydalin.core.coap.extend.Security;
import com.cydalin.core.coap.interfaces.ICoap;
import com.cydalin.core.coap.interfaces.OnDevEventListener;
import com.cydalin.core.coap.interfaces.OnDevOnlineListener;
import com.cydalin.core.coap.interfaces.OnDevStateListener;
import com.cydalin.core.command.bean.Payload;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.command.interfaces.IUniqueIdGenerator;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.exception.CmdException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.CoAP.ResponseCode;
import org.eclipse.californium.core.coap.Message;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.serialization.DataParser;
import org.eclipse.californium.core.network.serialization.Serializer;

/**
 * The app's CoAP side: builds and parses device frames (the cloud path carries them over xmpp),
 * sends commands to devices on the LAN (payloads encrypted with the device's session key), keeps
 * the session key of each device and fetches new ones, and runs the server that receives device
 * notifications (port MonitorConfig.SUB_APP_PORT).
 */
public class CoapProxy implements ICoap {

	private static final String TAG = "CoapPx";
	/** lifetime, in seconds, asked for each session key */
	static final short KEY_EXPIRE_TIME = 7200;
	/**
	 * The result code a key request reports on success.
	 */
	static final int ERR_SUCCESS = 200;
	/** the device or the command is not valid */
	static final int ERR_PARAM = 1001;
	/** no session key for the device */
	static final int ERR_KEY = 413;

	/**
	 * Created on the first getInstance call.
	 */
	private static CoapProxy sInstance;

	/**
	 * Keyed by device id; it is written from key request callbacks as well as by callers, hence a
	 * concurrent map.
	 */
	private final Map<String, SecureKey> mKeys = new ConcurrentHashMap<String, SecureKey>();
	/**
	 * Ids with a key request in flight; add returns false for an id already here, which limits
	 * each device to one request at a time.
	 */
	private final Set<String> mAcquiring = ConcurrentHashMap.newKeySet();
	/**
	 * Copy-on-write so the key callbacks can loop over the listeners while others are added or
	 * removed.
	 */
	private final List<OnKeyAcquiringListener> mKeyListeners = new CopyOnWriteArrayList<OnKeyAcquiringListener>();
	/**
	 * Seeded from the low 15 bits of the clock, so the first fallback id lies between 1 and 32768.
	 */
	private final AtomicInteger mSequence = new AtomicInteger((int) (System.currentTimeMillis() & 0x7fff));

	private IUniqueIdGenerator mIdGenerator;
	private ScheduledExecutorService mExecutor;
	private ExCoapClient mClient;
	private ExCoapServer mServer;
	private OnDevStateListener mStateListener;
	private OnDevEventListener mEventListener;
	private OnDevOnlineListener mOnlineListener;
	/**
	 * Volatile so that frames built on other threads see the latest signed-in user.
	 */
	private volatile String mUid;

	public static synchronized CoapProxy getInstance() {
		if (sInstance == null) {
			sInstance = new CoapProxy();
		}
		return sInstance;
	}

	/**
	 * Package-private; other code goes through getInstance.
	 */
	CoapProxy() {
	}

	/** Message ids come from generator (a local sequence without one). */
	public void init(IUniqueIdGenerator generator) {
		mIdGenerator = generator;
	}

	private int nextMid() {
		// CoAP message ids have 16 bits, so only the low 16 bits are kept: an id of 70000 gives
		// 4464.
		int id = mIdGenerator != null ? mIdGenerator.generateUniqueId() : mSequence.incrementAndGet();
		return id & 0xffff;
	}

	@Override
	public void setExecutor(ScheduledExecutorService executor) {
		// A client that already exists is moved to the new executor; one created later picks it up
		// through getExecutor.
		mExecutor = executor;
		if (mClient != null) {
			mClient.setExecutor(executor);
		}
	}

	private synchronized ScheduledExecutorService getExecutor() {
		if (mExecutor == null) {
			// Without a set executor, a single-threaded one runs the key requests and the client.
			mExecutor = Executors.newSingleThreadScheduledExecutor();
		}
		return mExecutor;
	}

	private synchronized ExCoapClient getClient() {
		if (mClient == null) {
			// Created once and shared by all LAN requests.
			mClient = new ExCoapClient();
			mClient.setExecutor(getExecutor());
		}
		return mClient;
	}

	/** Starts the server that receives device notifications; a second start does nothing. */
	public synchronized void start() {
		if (mServer != null) {
			return;
		}
		// The stored listeners are handed to the new server, so listeners set before start are not
		// lost.
		mServer = new ExCoapServer(MonitorConfig.SUB_APP_PORT);
		mServer.setOnDevStateListen(mStateListener);
		mServer.setOnDevEventListen(mEventListener);
		mServer.setOnDevCmdListen(mOnlineListener);
		mServer.start();
		Logger.info(TAG, "coap server started");
	}

	/**
	 * The server is stopped, destroyed and dropped, so a later start builds a fresh one. Clearing
	 * the in-flight set makes any key result still on its way be discarded, since its callback no
	 * longer finds its id.
	 */
	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop();
			mServer.destroy();
			mServer = null;
		}
		mAcquiring.clear();
	}

	@Override
	public synchronized void setOnDevStateListener(OnDevStateListener listener) {
		// The listener is kept for a later start and also passed to a server that is already
		// running.
		mStateListener = listener;
		if (mServer != null) {
			mServer.setOnDevStateListen(listener);
		}
	}

	@Override
	public synchronized void setOnDevEventListener(OnDevEventListener listener) {
		mEventListener = listener;
		if (mServer != null) {
			mServer.setOnDevEventListen(listener);
		}
	}

	@Override
	public synchronized void setOnDevOnlineListener(OnDevOnlineListener listener) {
		mOnlineListener = listener;
		if (mServer != null) {
			mServer.setOnDevCmdListen(listener);
		}
	}

	// ---------------------------------------------------------------- keys

	@Override
	public void updateSecureKey(String uid, String nextKey, short expiredTime) {
		// A null id or key is ignored; a new key for the same device replaces the old one.
		if (uid == null || nextKey == null) {
			return;
		}
		mKeys.put(uid, new SecureKey(uid, nextKey, expiredTime));
	}

	@Override
	public boolean hasSecureKey(String uid) {
		// Only presence is checked, so an expired key still counts here.
		return uid != null && mKeys.containsKey(uid);
	}

	/** A key that exists and has not expired yet. */
	public boolean hasValidSecureKey(String uid) {
		SecureKey key = uid == null ? null : mKeys.get(uid);
		return key != null && !key.isExpired();
	}

	/** The session key of the device, or null without a valid one. */
	public String getSecureKey(String uid) {
		return hasValidSecureKey(uid) ? mKeys.get(uid).getSecureKey() : null;
	}

	/** Drops the key the device no longer accepts (or that has run out). */
	@Override
	public void removeExpiredSecureKey(String uid) {
		if (uid != null) {
			mKeys.remove(uid);
		}
	}

	@Override
	public void clearSecureKeys() {
		mKeys.clear();
	}

	@Override
	public void addOnKeyAcquiringListener(OnKeyAcquiringListener listener) {
		if (listener != null && !mKeyListeners.contains(listener)) {
			mKeyListeners.add(listener);
		}
	}

	@Override
	public void removeOnKeyAcquiringListener(OnKeyAcquiringListener listener) {
		mKeyListeners.remove(listener);
	}

	/**
	 * Asks the device (over the cloud) for a session key, unless it has a valid one or a request is
	 * already running. On success the key is stored and listeners hear onKeyAcquired; a refused key
	 * is reported with onKeyInvalid.
	 */
	@Override
	public void addKeyAcquireTask(final Device device) {
		// Returns at once for a null device, a device whose key is still valid, or one whose
		// request is already running.
		if (device == null || hasValidSecureKey(device.id) || !mAcquiring.add(device.id)) {
			return;
		}
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				device.requestSecureKey(KEY_EXPIRE_TIME, new com.cydalin.common.OnCallback<String>() {
					@Override
					public void onResultCallback(int code, String key) {
						// Removing the id both ends the in-flight mark and checks that no
						// removeKeyAcquireTask or stop happened meanwhile; if one did, even a good
						// key is thrown away.
						if (!mAcquiring.remove(device.id)) {
							// the task was removed meanwhile
							return;
						}
						Logger.info(TAG, "securekey#" + device.id + "=" + code);
						// Only 200 with a non-empty key is stored. Any other code is just logged,
						// and since the id has already left the in-flight set, a later call can
						// try again.
						if (code == ERR_SUCCESS && !TextUtils.isEmpty(key)) {
							// The stored key is given the same 7200-second lifetime that was asked
							// for.
							updateSecureKey(device.id, key, KEY_EXPIRE_TIME);
							for (OnKeyAcquiringListener l : mKeyListeners) {
								l.onKeyAcquired(device, key);
							}
						} else if (code == ERR_KEY) {
							for (OnKeyAcquiringListener l : mKeyListeners) {
								l.onKeyInvalid(device.id);
							}
						}
					}
				});
			}
		});
	}

	@Override
	public void removeKeyAcquireTask(String uid) {
		if (uid != null) {
			mAcquiring.remove(uid);
		}
	}

	/** The signed-in user; it goes in the user_id query of each frame. */
	@Override
	public void updateUid(String uid) {
		mUid = uid;
	}

	// ---------------------------------------------------------------- frames

	private static byte[] serialize(Request request) {
		// A new Serializer is made for each frame.
		return new Serializer().serialize(request).getBytes();
	}

	private static byte[] serialize(Response response) {
		return new Serializer().serialize(response).getBytes();
	}

	/** Parses a frame as request or response; null when it is no CoAP message. */
	private static Message parse(byte[] frame) {
		// Null or empty input is no frame.
		if (frame == null || frame.length == 0) {
			return null;
		}
		try {
			DataParser parser = new DataParser(frame);
			if (!parser.isWellFormed()) {
				return null;
			}
			// A well-formed message that is neither a request nor a response also ends in null.
			if (parser.isRequest()) {
				return parser.parseRequest();
			}
			if (parser.isResponse()) {
				return parser.parseResponse();
			}
		} catch (RuntimeException e) {
			// Malformed bytes that make the parser throw are logged and treated as no frame.
			Logger.error(TAG, "parse frame failed", e);
		}
		return null;
	}

	/** A request frame for path, with dev_id (and user_id) as query. */
	private Request newFrame(CoAP.Code code, CoAP.Type type, int mid, String path, String devId) {
		Request request = new Request(code, type);
		// The empty token and the masked id keep the frame to a bare header. With devId "d1" and
		// user "7", the queries come out in this order: dev_id=d1, then user_id=7.
		request.setMID(mid & 0xffff);
		request.setToken(new byte[0]);
		request.getOptions().setUriPath(path);
		if (devId != null) {
			request.getOptions().addUriQuery("dev_id=" + devId);
		}
		// Without a signed-in user the user_id query is left out.
		if (!TextUtils.isEmpty(mUid)) {
			request.getOptions().addUriQuery("user_id=" + mUid);
		}
		return request;
	}

	/** The uri path, and the query after "?" (if any), as the app writes them. */
	private static String[] splitUri(String uri) {
		int q = uri.indexOf('?');
		// Only the first '?' splits: "a/b?x=1&y=2" gives "a/b" and "x=1&y=2"; without one the
		// query part is null.
		return q < 0 ? new String[]{uri, null} : new String[]{uri.substring(0, q), uri.substring(q + 1)};
	}

	/** A reply from a response frame: err_code of its query (-1 without one), mid, dev_id. */
	private static Reply toReply(Message message, boolean isResponse) {
		List<String> queries = message.getOptions().getUriQuery();
		int err = ExUtils.parseErrCode(queries);
		Reply reply = new Reply(err, message.getMID(), ExUtils.parseDevId(queries), message.getPayload());
		reply.isResponse = isResponse;
		reply.uri = message.getOptions().getUriPathString();
		String query = message.getOptions().getUriQueryString();
		// An empty query string is stored as null.
		reply.uriQuery = TextUtils.isEmpty(query) ? null : query;
		return reply;
	}

	@Override
	public byte[] makeFindingRequest(int productId, String captcha) {
		// A finding request is non-confirmable and has no device id, since no device is known yet.
		Request request = newFrame(CoAP.Code.POST, CoAP.Type.NON, nextMid(), CoapPath.REQ_FINDING.getPath(), null);
		if (!TextUtils.isEmpty(captcha)) {
			request.getOptions().addUriQuery("captcha=" + captcha);
		}
		CFindReqPayload payload = new CFindReqPayload();
		payload.pdt_id = productId;
		request.setPayload(payload.toJson());
		return serialize(request);
	}

	/** The reply of a device found on the LAN, its payload a CFindResPayload. */
	@Override
	public Reply parseFindingResponse(byte[] resFrame) {
		Message message = parse(resFrame);
		// A request frame, or bytes that are no message, give null.
		if (!(message instanceof Response)) {
			return null;
		}
		Reply reply = toReply(message, true);
		// The payload is read as a find result only on success; if that parse gives null, the
		// reply keeps whatever payload its constructor set.
		if (reply.isSuccess()) {
			ResPayload payload = (ResPayload) new CFindResPayload().fromJson(message.getPayload());
			if (payload != null) {
				reply.payload = payload;
			}
		}
		return reply;
	}

	/** A command frame (sent through the cloud); uri may carry a query after "?". */
	@Override
	public byte[] makeCmdRequest(int cmdId, String uid, String uri, String payload) {
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(uri)) {
			// Both checks run before any frame is built, so a bad call throws instead of returning
			// bytes.
			throw new CmdException(ERR_PARAM, "no device or uri");
		}
		String[] parts = splitUri(uri);
		// The command id is the message id (masked to 16 bits in newFrame). For "x/y?a=1&b=2" the
		// path is x/y and the queries are dev_id, user_id, a=1, b=2.
		Request request = newFrame(CoAP.Code.POST, CoAP.Type.CON, cmdId, parts[0], uid);
		if (parts[1] != null) {
			for (String q : parts[1].split("&")) {
				request.getOptions().addUriQuery(q);
			}
		}
		if (payload != null) {
			request.setPayload(payload);
		}
		return serialize(request);
	}

	/**
	 * A frame from a device: a response to a command (isResponse) or a request the device starts
	 * (a report). Null when the bytes are no CoAP message.
	 */
	@Override
	public Reply parseCmdResponse(byte[] resFrame) {
		Message message = parse(resFrame);
		if (message == null) {
			return null;
		}
		// Whether the frame is a response or a request decides isResponse, so device reports come
		// through here too.
		return toReply(message, message instanceof Response);
	}

	@Override
	public CNotification prepareDevNotification(byte[] reqFrame) {
		Message message = parse(reqFrame);
		if (message == null) {
			// Bytes that are no message still give a notification, with mid -1, so callers always
			// get an object.
			return new CNotification(-1);
		}
		List<String> queries = message.getOptions().getUriQuery();
		CNotification notify = new CNotification(message.getMID(), ExUtils.parseDevId(queries));
		notify.uri = message.getOptions().getUriPathString();
		String query = message.getOptions().getUriQueryString();
		notify.uriQuery = TextUtils.isEmpty(query) ? null : query;
		// Records whether the device sent a confirmable request.
		notify.isCON = message.getType() == CoAP.Type.CON;
		// The bytes stay raw here; the parse methods below later replace this wrapper with a typed
		// payload.
		PayloadAdpater payload = new PayloadAdpater();
		payload.rawData = message.getPayload();
		notify.payload = payload;
		return notify;
	}

	/** Fills childPayload from the notification's bytes and puts it in its place. */
	@Override
	public <T extends Payload> void parseDevNotification(CNotification devNofity, T childPayload) {
		if (devNofity == null || devNofity.payload == null || childPayload == null) {
			return;
		}
		byte[] raw = devNofity.payload.rawData;
		// The payload becomes whatever fromJson returns; when that is null, childPayload is used
		// instead and holds the raw bytes.
		Payload parsed = raw == null ? null : childPayload.fromJson(raw);
		if (parsed == null) {
			childPayload.rawData = raw;
			parsed = childPayload;
		}
		devNofity.payload = parsed;
	}

	/** As parseDevNotification, after decrypting the bytes with the device's key (empty without one). */
	@Override
	public <T extends Payload> void parseDevEncryptedNotification(CNotification devNofity, T payload) {
		if (devNofity == null || devNofity.payload == null || payload == null) {
			return;
		}
		// Null when the device has no key or its key has expired.
		String key = getSecureKey(devNofity.devId);
		byte[] raw = devNofity.payload.rawData;
		byte[] plain = key == null || raw == null ? null : Security.decryptPayloadBytes(raw, key);
		PayloadAdpater decrypted = new PayloadAdpater();
		decrypted.rawData = plain;
		// The ciphertext is replaced before parsing, so when decryption gives nothing the
		// notification is left with an empty wrapper.
		devNofity.payload = decrypted;
		if (plain != null) {
			parseDevNotification(devNofity, payload);
		}
	}

	@Override
	public Response getACKResponse(Request request, ResponseCode respCode) {
		if (request == null || respCode == null) {
			return null;
		}
		// Type, message id and token are set from the request so the device can match this ACK to
		// what it sent.
		Response response = Response.createResponse(request, respCode);
		response.setType(CoAP.Type.ACK);
		response.setMID(request.getMID());
		response.setToken(request.getToken());
		return response;
	}

	@Override
	public byte[] makeACKResponse(Request request, ResponseCode respCode) {
		Response response = getACKResponse(request, respCode);
		return response == null ? null : serialize(response);
	}

	/** An ACK for message cmdId; uri (with its query after "?") is echoed back. */
	@Override
	public byte[] makeACKResponse(int cmdId, String uri, ResponseCode respCode) {
		// Built without a request: the message id comes from cmdId masked to 16 bits, the token is
		// empty, and a null uri leaves the path out.
		Response response = new Response(respCode);
		response.setType(CoAP.Type.ACK);
		response.setMID(cmdId & 0xffff);
		response.setToken(new byte[0]);
		if (uri != null) {
			String[] parts = splitUri(uri);
			response.getOptions().setUriPath(parts[0]);
			if (parts[1] != null) {
				for (String q : parts[1].split("&")) {
					response.getOptions().addUriQuery(q);
				}
			}
		}
		return serialize(response);
	}

	@Deprecated
	@Override
	public byte[] makeSubscribeRequest(String uid, CSubscribeReqPayload payload) {
		// Each call takes a fresh message id and addresses the device by uid.
		Request request = newFrame(CoAP.Code.POST, CoAP.Type.CON, nextMid(), CoapPath.REQ_SUB_STATE.getPath(), uid);
		if (payload != null) {
			request.setPayload(payload.toJson());
		}
		return serialize(request);
	}

	@Deprecated
	@Override
	public byte[] makeUnsubscribeRequest(String uid, String nonce) {
		Request request = newFrame(CoAP.Code.POST, CoAP.Type.CON, nextMid(), CoapPath.REQ_UNSUB.getPath(), uid);
		// The nonce travels in the JSON payload.
		request.setPayload(new CUnsubscribeReq(nonce).toJson());
		return serialize(request);
	}

	@Deprecated
	@Override
	public CRes parseSubscribeResponse(byte[] bytesOfRes) {
		return toCRes(bytesOfRes);
	}

	@Deprecated
	@Override
	public CRes parseUnsubscribeResponse(byte[] bytesOfRes) {
		return toCRes(bytesOfRes);
	}

	/**
	 * Accepts a request or a response alike; the error code and device id come from the query.
	 */
	private static CRes toCRes(byte[] frame) {
		Message message = parse(frame);
		if (message == null) {
			return null;
		}
		List<String> queries = message.getOptions().getUriQuery();
		return new CRes(ExUtils.parseErrCode(queries), ExUtils.parseDevId(queries), message.getMID(), message.getPayload());
	}

	// ---------------------------------------------------------------- LAN requests

	private ExRequest newLanRequest(int cmdId, CTarget dev, String uri, CoAP.Type type) {
		// A null dev throws here when its ip is read; the callers catch that and report ERR_PARAM
		// or drop the request.
		String[] parts = splitUri(uri);
		ExRequest request = new ExRequest(parts[0], dev.ip, dev.port, dev.devId, mUid, false, CoAP.Code.POST);
		request.setType(type);
		request.setMID(cmdId & 0xffff);
		if (parts[1] != null) {
			for (String q : parts[1].split("&")) {
				request.getOptions().addUriQuery(q);
			}
		}
		return request;
	}

	/** Binding goes in clear: the device has no session key yet. */
	@Override
	public void bindDevice(final CTarget dev, CBindDevReqPayload payload, final ResultCallback<String> callback) {
		ExRequest request;
		try {
			// A bind request takes a fresh message id from nextMid and is confirmable.
			request = newLanRequest(nextMid(), dev, CoapPath.REQ_BIND.getPath(), CoAP.Type.CON);
		} catch (RuntimeException e) {
			Logger.error(TAG, "bind request#" + dev, e);
			if (callback != null) {
				callback.onResultCallback(ERR_PARAM, null);
			}
			return;
		}
		if (payload != null) {
			// The payload goes in through setOriginPayload, with no key set on the request.
			request.setOriginPayload(payload.toJson());
		}
		getClient().post(new ExCoapHandler() {
			@Override
			public void onLoad(CoapResponse response) {
				if (callback == null) {
					return;
				}
				if (response == null) {
					// A load without a response is reported as ERR_PARAM.
					callback.onResultCallback(ERR_PARAM, null);
					return;
				}
				int err = ExUtils.parseErrCode(response.getOptions().getUriQuery());
				byte[] body = response.getPayload();
				// The body is decoded as UTF-8; an empty body reaches the callback as null.
				callback.onResultCallback(err, body == null || body.length == 0 ? null : new String(body, CoAP.UTF8_CHARSET));
			}

			@Override
			public void onFailed(int errCode) {
				if (callback != null) {
					callback.onResultCallback(errCode, null);
				}
			}
		}, request);
	}

	/**
	 * Sends a command to the device on the LAN, its payload encrypted with the device's key. The
	 * reply (decrypted) goes to callback with its err_code; 413 when there is no valid key, 1000 on
	 * timeout.
	 */
	@Override
	public void sendCmd(final int cmdId, final CTarget dev, String uri, String payload, final ResultCallback<Reply> callback) {
		// A null device gives a null key, so it is also answered with 413, with a null device id
		// in the reply.
		final String key = dev == null ? null : getSecureKey(dev.devId);
		if (key == null) {
			if (callback != null) {
				callback.onResultCallback(ERR_KEY, new Reply(ERR_KEY, cmdId, dev == null ? null : dev.devId));
			}
			return;
		}
		ExRequest request;
		try {
			// From here on dev is known to be non-null.
			request = newLanRequest(cmdId, dev, uri, CoAP.Type.CON);
		} catch (RuntimeException e) {
			Logger.error(TAG, "cmd request#" + dev, e);
			if (callback != null) {
				callback.onResultCallback(ERR_PARAM, new Reply(ERR_PARAM, cmdId, dev.devId));
			}
			return;
		}
		// The same key is used again below to decrypt the device's answer.
		request.setSecretKey(key);
		if (payload != null) {
			request.setPayload(payload);
		}
		// Without a callback the request is posted with no handler and its answer is ignored.
		getClient().post(callback == null ? null : new ExCoapHandler() {
			@Override
			public void onLoad(CoapResponse response) {
				if (response == null) {
					callback.onResultCallback(ERR_PARAM, new Reply(ERR_PARAM, cmdId, dev.devId));
					return;
				}
				ExResponse res = new ExResponse(response, key);
				Reply reply = new Reply(res.getErrCode(), cmdId, dev.devId, res.getResult());
				// The error code from the decrypted response is also the callback's result code.
				callback.onResultCallback(reply.error, reply);
			}

			@Override
			public void onFailed(int errCode) {
				callback.onResultCallback(errCode, new Reply(errCode, cmdId, dev.devId));
			}
		}, request);
	}

	@Override
	public void sendCmdWithoutResponse(int cmdId, CTarget dev, String uri, String payload) {
		// A missing key or a bad request drops the command with only a log line; the caller is not
		// told.
		String key = dev == null ? null : getSecureKey(dev.devId);
		if (key == null) {
			Logger.info(TAG, "no key, non cmd dropped#" + cmdId);
			return;
		}
		ExRequest request;
		try {
			request = newLanRequest(cmdId, dev, uri, CoAP.Type.NON);
		} catch (RuntimeException e) {
			Logger.error(TAG, "non cmd request#" + dev, e);
			return;
		}
		request.setSecretKey(key);
		if (payload != null) {
			request.setPayload(payload);
		}
		// A non-confirmable command is posted with no handler, so no answer is awaited.
		getClient().post(null, request);
	}

	@Override
	public void resetCBox(CTarget dev, final ResultCallback<String> callback) {
		// The reset command gets a fresh message id and no payload; the callback receives the
		// reply payload as a string, or null when there is none.
		sendCmd(nextMid(), dev, CoapPath.REQ_CTRL_RESET_CBOX.getPath(), null, new ResultCallback<Reply>() {
			@Override
			public void onResultCallback(int code, Reply reply) {
				if (callback != null) {
					callback.onResultCallback(code, reply == null || reply.payload == null ? null : reply.payload.getPayloadString());
				}
			}
		});
	}
}
