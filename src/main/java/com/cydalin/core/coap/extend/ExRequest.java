package com.cydalin.core.coap.extend;

import com.cydalin.exception.ParamException;
import com.cydalin.common.log.Logger;

import org.eclipse.californium.core.coap.CoAP.Code;
import org.eclipse.californium.core.coap.Request;

public class ExRequest extends Request {

	private String ip, devId, uId, originUri;
	private String secretkey;
	private long timeout;
	private int port;

	/**
	 * dataCode sets the CoAP method. Passing localOffline as true appends off_do=1 to the query.
	 */
	public ExRequest(CoapPath path, String ip, int port, String devId, String uId, boolean localOffline, Code dataCode) {
		super(dataCode);

		init(path.getPath(), ip, port, devId, uId, localOffline);
	}

	public ExRequest(String uriPath, String ip, int port, String devId, String uId, boolean localOffline, Code dataCode) {
		super(dataCode);

		init(uriPath, ip, port, devId, uId, localOffline);
	}

	/**
	 * An empty ip, path or devId makes ExUtils.getUri throw NullPointerException, which is
	 * rethrown here as ParamException with the same message. An empty uId just leaves user_id out.
	 */
	private void init(String uriPath, String ip, int port, String devId, String uId, boolean localOffline) {
		this.ip = ip;
		this.port = port;
		this.devId = devId;
		this.uId = uId;
		try {
			originUri = ExUtils.getUri(ip, port, uriPath, devId, uId, localOffline);
			this.setURI(originUri);
		} catch (NullPointerException e) {
			throw new ParamException(e.getMessage());
		}
	}

	public static ExRequest newDelete(CoapPath path, String ip, int port, String devId, String uId) {
		return new ExRequest(path, ip, port, devId, uId, false, Code.DELETE);
	}

	public static ExRequest newGet(CoapPath path, String ip, int port, String devId, String uId) {
		return new ExRequest(path, ip, port, devId, uId, false, Code.GET);
	}

	public static ExRequest newPost(CoapPath path, String ip, int port, String devId, String uId) {
		return new ExRequest(path, ip, port, devId, uId, false, Code.POST);
	}

	public static ExRequest newPut(CoapPath path, String ip, int port, String devId, String uId) {
		return new ExRequest(path, ip, port, devId, uId, false, Code.PUT);
	}

	public String getDevId() {
		return devId;
	}

	public String getIp() {
		return ip;
	}

	public String getOriginUri() {
		return originUri;
	}

	public int getPort() {
		return port;
	}

	public String getSecretkey() {
		return secretkey;
	}

	public long getTimeout() {
		return timeout;
	}

	public String getuId() {
		return uId;
	}

	/**
	 * Sends the JSON as given, with no encryption.
	 */
	public Request setOriginPayload(String json) {
		return super.setPayload(json);
	}

	@Override
	public Request setPayload(String json) {
		// Encrypts with whatever key is set at this moment, so setSecretKey must come first.
		// Setting the key later does not re-encrypt a payload already stored.
		byte[] jsonBytes = Security.encryptPayload(json, secretkey);
		if (jsonBytes != null) {
			Logger.info("CoapPx", "encryp-" + jsonBytes.length);
		}
		return super.setPayload(jsonBytes);
	}

	public Request setSecretKey(String secretKey) {
		this.secretkey = secretKey;
		return this;
	}

}
