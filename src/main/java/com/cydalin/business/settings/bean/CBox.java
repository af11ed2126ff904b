/*
 * Wraps the gateway box as a device. Each control call builds a confirmable command for a CoAP
 * path, sends it, and turns the device's reply into a result callback: 200 on success, otherwise
 * the reply's error code. Status queries go through queryRealTimeStatus and are parsed from JSON
 * by transformRealTimeStatus. The four extended and secure data requests answer 1001 with null at
 * once and send nothing.
 */
package com.cydalin.business.settings.bean;

import android.text.TextUtils;

import com.cydalin.business.device.cbox.bean.CBoxStatusResPayload;
import com.cydalin.business.device.cbox.bean.FirmUpgradeReqPayload;
import com.cydalin.business.device.cbox.bean.FirmwareVerReqPayload;
import com.cydalin.business.device.cbox.bean.FirmwareVerResPayload;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.OnCallback;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Commond.Type;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.command.interfaces.OnCommondListener;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.hal.bean.SecureData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中控盒子 (the gateway box): status, reboot, self check and firmware version and upgrade commands.
 * Kept in the settings as JSON, so only plain fields are stored.
 */
public class CBox extends Device {

	private static final String TAG = "CBox";

	/** 1 while the box upgrades its firmware */
	public int upgrade;

	/**
	 * Passes the box product type id to the base device along with the device id.
	 */
	public CBox(String id) {
		super(id, ProductType.CBox.id);
	}

	/**
	 * Queries the box status; the callback gets 200 and the parsed status, or the error code.
	 */
	public void queryRealTimeStatusPayload(final OnCallback<ResPayload> callback) {
		// The raw status arrives as a string; a non-200 code skips parsing and is passed on as it
		// is.
		queryRealTimeStatus(new ResultCallback<String>() {
			@Override
			public void onResultCallback(int code, String data) {
				// If parsing fails on a 200 reply, res is null and the original 200 is still
				// passed on, so callers must check the payload for null.
				ResPayload res = code == 200 ? transformRealTimeStatus(data) : null;
				if (callback != null) {
					callback.onResultCallback(res != null ? 200 : code, res);
				}
			}
		});
	}

	public void reBoot(final ResultCallback<Boolean> callback) {
		send(CoapPath.REQ_CTRL_REBOOT.getPath(), null, callback);
	}

	/**
	 * Has the box check itself and its sub devices.
	 */
	public void diagnoseDev(final ResultCallback<Boolean> callback) {
		send(CoapPath.REQ_CTRL_DIAGNOSE.getPath(), null, callback);
	}

	/**
	 * Asks the box for the version of a firmware part (type "firmware" for the box itself).
	 */
	public void reqFirmwareVer(String type, final ResultCallback<String> callback) {
		// Built like send(), but the reply carries a version string instead of a plain success
		// flag.
		Commond commond = Commond.newCommond(this, Type.CON, CoapPath.REQ_SERV_FIRM_VER.getPath());
		commond.setPayload(new FirmwareVerReqPayload(type));
		commond.setCmdListener(new OnCommondListener() {
			@Override
			public void onReply(Commond commond, Reply reply) {
				Logger.info(TAG, "reqFirmwareVer cmd#" + commond.getCmdID() + " res:" + reply);
				if (callback == null) {
					return;
				}
				// Success alone is not enough: if the payload is not a FirmwareVerResPayload, the
				// caller gets reply.error and null.
				if (reply.isSuccess() && reply.payload instanceof FirmwareVerResPayload) {
					callback.onResultCallback(200, ((FirmwareVerResPayload) reply.payload).version);
				} else {
					callback.onResultCallback(reply.error, null);
				}
			}
		});
		// The listener is attached before sending, so the reply reaches it.
		sendCommond(commond);
	}

	/**
	 * Tells the box to fetch and install new firmware; force is
	 * {@link FirmUpgradeReqPayload#UPGRADE_FORCE} or {@link FirmUpgradeReqPayload#UPGRADE_NOT_FORCE}.
	 */
	public void notifyDevUpgrade(String type, int force, final ResultCallback<Boolean> callback) {
		send(CoapPath.REQ_SERV_FIRM_UP.getPath(), new FirmUpgradeReqPayload(type, force), callback);
	}

	/**
	 * Shared sender for commands whose reply matters only as success or failure; with a null
	 * payload no payload is set on the command.
	 */
	private void send(String path, ReqPayload payload, final ResultCallback<Boolean> callback) {
		Commond commond = Commond.newCommond(this, Type.CON, path);
		if (payload != null) {
			commond.setPayload(payload);
		}
		commond.setCmdListener(new OnCommondListener() {
			@Override
			public void onReply(Commond commond, Reply reply) {
				Logger.info(TAG, commond.getCmdID() + " res:" + reply);
				if (callback != null) {
					// The callback is skipped when null, but the reply is still logged.
					if (reply.isSuccess()) {
						callback.onResultCallback(200, true);
					} else {
						callback.onResultCallback(reply.error, false);
					}
				}
			}
		});
		sendCommond(commond);
	}

	/**
	 * Answers 1001 with null right away; no command goes to the box.
	 */
	@Override
	public void reqExtendData(ResultCallback<ExtendData> callback) {
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqSecureData(User user, ResultCallback<SecureData> callback) {
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqUpdateExtendData(User user, ResultCallback<Boolean> callback) {
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqUpdateSecureData(User user, ResultCallback<Boolean> callback) {
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	/**
	 * Returns null for an empty or null string or invalid JSON. Missing keys read as 0 through
	 * optInt: {"on_dev_num":3} gives on_dev_num 3 and every other field 0.
	 */
	@Override
	public ResPayload transformRealTimeStatus(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(msg);
			CBoxStatusResPayload status = new CBoxStatusResPayload();
			status.on_dev_num = json.optInt("on_dev_num");
			status.off_dev_num = json.optInt("off_dev_num");
			status.scene_amt = json.optInt("scene_amt");
			status.linkage_amt = json.optInt("linkage_amt");
			status.scene_ver = json.optInt("scene_ver");
			status.linkage_ver = json.optInt("linkage_ver");
			return status;
		} catch (JSONException e) {
			Logger.error(TAG, "transformRealTimeStatus:" + e);
			return null;
		}
	}
}
