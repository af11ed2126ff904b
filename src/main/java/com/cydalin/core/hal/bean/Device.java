package com.cydalin.core.hal.bean;

import com.cydalin.business.user.bean.User;
import com.cydalin.common.OnCallback;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.coap.bean.CBindDevReqPayload;
import com.cydalin.core.coap.bean.CKeyReqPayload;
import com.cydalin.core.coap.bean.CKeyResPayload;
import com.cydalin.core.coap.bean.CSubscribeReqPayload;
import com.cydalin.core.coap.bean.CUnsubscribeReq;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.command.CommondQueue;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.command.interfaces.OnCommondListener;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

import java.util.ArrayList;

/**
 * One device of the family. Identity is the id alone. It is reached over at most one channel per
 * adapter type (local Wi-Fi, cloud ...); commands go through the CommondQueue. Each product supplies
 * its cloud data requests and the parsing of its real-time status.
 */
public abstract class Device {

	public final String id;
	public final int productId;
	public String name;
	public String nickName;
	public int categoryId;
	public String firmwareVerion;

	private final ArrayList<MessageChannel> channels = new ArrayList<MessageChannel>();

	private String extendData;
	private String secureData;
	private String extraData;

	public Device(String id, int productId) {
		this.id = id;
		this.productId = productId;
	}

	public String getId() {
		return id;
	}

	/** Loads the product's cloud data (code 200 with the data, or an error code). */
	public abstract void reqExtendData(ResultCallback<ExtendData> callback);

	/** Loads the device credentials kept in the cloud for user. */
	public abstract void reqSecureData(User user, ResultCallback<SecureData> callback);

	public abstract void reqUpdateExtendData(User user, ResultCallback<Boolean> callback);

	public abstract void reqUpdateSecureData(User user, ResultCallback<Boolean> callback);

	/** Parses a real-time status message of this product; null when it cannot be parsed. */
	public abstract ResPayload transformRealTimeStatus(String msg);

	/**
	 * Keeps one channel per adapter type: a second one of the same type replaces the first.
	 */
	public synchronized void addChannel(MessageChannel channel) {
		if (channel == null) {
			return;
		}
		int index = indexOfChannel(channel.getAdapterType());
		if (index < 0) {
			channels.add(channel);
		} else {
			channels.set(index, channel);
		}
	}

	public synchronized void removeChannel(AdapterType type) {
		int index = indexOfChannel(type);
		if (index >= 0) {
			channels.remove(index);
		}
	}

	public synchronized int indexOfChannel(AdapterType type) {
		if (type == null) {
			return -1;
		}
		for (int i = 0; i < channels.size(); i++) {
			if (type.equals(channels.get(i).getAdapterType())) {
				return i;
			}
		}
		return -1;
	}

	public synchronized MessageChannel getChannel(AdapterType type) {
		int index = indexOfChannel(type);
		return index < 0 ? null : channels.get(index);
	}

	public LocalChannel getLocalChannel() {
		MessageChannel channel = getChannel(AdapterType.LocalWifi);
		return channel instanceof LocalChannel ? (LocalChannel) channel : null;
	}

	public RemoteChannel getRemoteChannel() {
		MessageChannel channel = getChannel(AdapterType.Remote);
		return channel instanceof RemoteChannel ? (RemoteChannel) channel : null;
	}

	/** True when the channel exists and can be used. */
	public boolean hasChannel(AdapterType type) {
		MessageChannel channel = getChannel(type);
		return channel != null && channel.isValid();
	}

	/** A missing channel counts as Disconnected. */
	public DeviceConnectState getDeviceConnectState(AdapterType type) {
		MessageChannel channel = getChannel(type);
		return channel == null ? DeviceConnectState.Disconnected : channel.getDeviceConnectState();
	}

	/** Sets the state of the channel of that type; without such a channel nothing changes. */
	public void setDeviceConnectState(AdapterType type, DeviceConnectState state) {
		MessageChannel channel = getChannel(type);
		if (channel != null) {
			channel.setDeviceConnectState(state);
		}
	}

	public boolean isLocalConnected() {
		return DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.LocalWifi));
	}

	public boolean isRemoteConnected() {
		return DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Remote));
	}

	/** The product's cloud data as JSON (kept in the device table); null when none is known. */
	public String getExtendData() {
		return extendData;
	}

	public void setExtendData(String extendData) {
		this.extendData = extendData;
	}

	/** The device credentials as JSON; null when none are known. */
	public String getSecureData() {
		return secureData;
	}

	public void setSecureData(String secureData) {
		this.secureData = secureData;
	}

	/** Local settings of the device as JSON; null when none are kept. */
	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void sendCommond(Commond commond) {
		CommondQueue.getInstance().send(commond);
	}

	/**
	 * Sends a CON command to path over adapterType; the callback gets the reply's code and its payload
	 * text.
	 */
	private void request(AdapterType adapterType, String path, ReqPayload payload, final OnCallback<String> callback) {
		Commond commond = new Commond(this, adapterType, Commond.Type.CON, path, payload);
		commond.setCmdListener(new OnCommondListener() {
			@Override
			public void onReply(Commond commond, Reply reply) {
				if (callback != null) {
					callback.onResultCallback(reply.error, reply.payload == null ? null : reply.payload.getPayloadString());
				}
			}
		});
		sendCommond(commond);
	}

	private void query(AdapterType adapterType, OnCallback<String> callback) {
		request(adapterType, CoapPath.REQ_CTRL_QUERY.getPath(), null, callback);
	}

	/** Queries the real-time status over the best channel. */
	public void queryRealTimeStatus(final ResultCallback<String> callback) {
		query(AdapterType.Auto, callback == null ? null : new OnCallback<String>() {
			@Override
			public void onResultCallback(int code, String obj) {
				callback.onResultCallback(code, obj);
			}
		});
	}

	public void queryLocalRealTimeStatus(OnCallback<String> callback) {
		query(AdapterType.LocalWifi, callback);
	}

	public void queryRemoteRealTimeStatus(OnCallback<String> callback) {
		query(AdapterType.Remote, callback);
	}

	public void heartbeat(OnCallback<String> callback) {
		request(AdapterType.LocalWifi, CoapPath.REQ_HEATBEAT.getPath(), null, callback);
	}

	public void subscribe(CSubscribeReqPayload req, OnCallback<String> callback) {
		request(AdapterType.LocalWifi, CoapPath.REQ_SUB_STATE.getPath(), req, callback);
	}

	public void subscribeRemote(CSubscribeReqPayload req, OnCallback<String> callback) {
		request(AdapterType.Remote, CoapPath.REQ_SUB_STATE.getPath(), req, callback);
	}

	public void unsubscribe(CUnsubscribeReq req, OnCallback<String> callback) {
		request(AdapterType.LocalWifi, CoapPath.REQ_UNSUB.getPath(), req, callback);
	}

	public void unsubscribeRemote(CUnsubscribeReq req, OnCallback<String> callback) {
		request(AdapterType.Remote, CoapPath.REQ_UNSUB.getPath(), req, callback);
	}

	/**
	 * Asks the device (through the cloud) for a session key valid for expiredTime seconds; the
	 * callback gets the token.
	 */
	public void requestSecureKey(short expiredTime, final OnCallback<String> callback) {
		Commond commond = new Commond(this, AdapterType.Remote, Commond.Type.CON, CoapPath.REQ_SECURE_KEY.getPath(),
				new CKeyReqPayload(expiredTime));
		commond.setCmdListener(new OnCommondListener() {
			@Override
			public void onReply(Commond commond, Reply reply) {
				if (callback == null) {
					return;
				}
				String token = null;
				if (reply.isSuccess() && reply.payload instanceof CKeyResPayload) {
					token = ((CKeyResPayload) reply.payload).token;
				}
				callback.onResultCallback(reply.error, token);
			}
		});
		sendCommond(commond);
	}

	/**
	 * Binds the device found on the LAN to the user.
	 */
	public void bindDevice(String userName, String userPwd, String bindPwd, OnCallback<String> callback) {
		CBindDevReqPayload payload = new CBindDevReqPayload();
		payload.user_nme = userName;
		payload.user_pwd = userPwd;
		if (bindPwd != null) {
			payload.bind_pwd = bindPwd;
		}
		request(AdapterType.LocalWifi, CoapPath.REQ_BIND.getPath(), payload, callback);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Device)) {
			return false;
		}
		Device other = (Device) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return 31 + (id == null ? 0 : id.hashCode());
	}

	@Override
	public synchronized String toString() {
		return "Device [id=" + id + ", pid=" + productId + ", name=" + name + ", channels=" + channels + "]";
	}
}
