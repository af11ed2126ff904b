/*
 * Represents a smart outlet device. It switches outlet channels on or off by sending confirmable
 * CoAP commands whose payload lists the channels. It parses the device's real-time status JSON
 * into per-channel states and reads or writes the outlet's info through cloud requests. Info
 * fetched by reqExtendData is cached in ouletInfo, and reqUpdateExtendData uploads that cache, so
 * a fetch or setOuletInfo must come first. Secure data is not supported.
 */
package com.cydalin.business.device.outlet.bean;

import android.text.TextUtils;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logger;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Commond.Type;
import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.command.interfaces.OnCommondListener;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.hal.bean.SecureData;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Outlet extends Device {

	/**
	 * Used as the log tag and as the tag of every cloud request made here.
	 */
	private static final String TAG = "Outlet";
	/**
	 * Cached outlet info, filled by a successful reqExtendData or by setOuletInfo and read by
	 * reqUpdateExtendData; null until one of those runs.
	 */
	OutletInfo ouletInfo;

	public Outlet(String id) {
		super(id, ProductType.Outlet.id);
	}

	/**
	 * 关闭嵌入式智能插座
	 * 
	 * @param channels
	 *            插座通道
	 * @param callback
	 *            命令回调
	 */
	public void closeTheOutlet(String[] channels,
			final ResultCallback<Boolean> callback) {

		// A null channel array returns quietly: no command is sent and the callback is never
		// called.
		if (channels == null) {
			return;
		}

		// A confirmable command on the switch-off path; the payload carries the channel ids to
		// turn off.
		Commond commond = Commond.newCommond(this, Type.CON,
				CoapPath.REQ_CTRL_SWITCHOFF.getPath());

		ReqPayload payload = new OutletReqPayload(channels);
		commond.setPayload(payload);

		commond.setCmdListener(new OnCommondListener() {

			@Override
			public void onReply(Commond commond, Reply reply) {

				Logger.info(TAG, "closeTheOutlet cmd#" + commond.getCmdID()
						+ " res:" + reply);

				if (callback != null) {

					// Success maps to code 200 with true; a failure passes the reply's own error
					// code with false.
					if (reply.isSuccess()) {
						callback.onResultCallback(200, true);
					} else {
						callback.onResultCallback(reply.error, false);
					}
				}
			}
		});

		// Sending is asynchronous; the callback fires later from onReply, not before this returns.
		sendCommond(commond);
	}

	public OutletInfo getOuletInfo() {
		return ouletInfo;
	}

	/**
	 * 打开嵌入式智能插座
	 * 
	 * @param channels
	 *            插座通道
	 * @param callback
	 *            命令回调
	 */
	public void openTheOutlet(String[] channels,
			final ResultCallback<Boolean> callback) {

		if (channels == null) {
			return;
		}

		// Same flow as closeTheOutlet, but on the switch-on path.
		Commond commond = Commond.newCommond(this, Type.CON,
				CoapPath.REQ_CTRL_SWITCHON.getPath());

		ReqPayload payload = new OutletReqPayload(channels);
		commond.setPayload(payload);

		commond.setCmdListener(new OnCommondListener() {

			@Override
			public void onReply(Commond commond, Reply reply) {

				Logger.info(TAG, "openTheOutlet cmd#" + commond.getCmdID()
						+ " res:" + reply);

				if (callback != null) {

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
	 * 查询嵌入式智能插座
	 * 
	 * @param callback
	 */
	public void queryTheOutletStatus(
			final ResultCallback<OutletStatusResPayload> callback) {

		// Fetches the raw status string, parses it with transformRealTimeStatus, and forwards the
		// query's code with the parsed payload, or with null when parsing fails.
		queryRealTimeStatus(new ResultCallback<String>() {

			@Override
			public void onResultCallback(int code, String t) {

				ResPayload res = transformRealTimeStatus(t);

				OutletStatusResPayload data = null;

				if (res != null) {
					data = (OutletStatusResPayload) res;

					// Only a status that parsed is pushed to DeviceCenter, together with the raw
					// string, as this device's monitored status.
					DeviceCenter.getInstance().updateMonitorDeviceStatus(id, t);
				}

				callback.onResultCallback(code, data);
			}
		});
	}

	@Override
	public void reqExtendData(final ResultCallback<ExtendData> callback) {

		OutletGetInfReq req = new OutletGetInfReq();
		req.device_id = id;

		// Asks the cloud for this device's info under request 101; on success the result is cached
		// in ouletInfo and returned with code 200.
		CloudAPI.requestData(TAG, 101, req,
				new OutletGetInfRes(), new OnResultCallback<OutletGetInfRes>() {

					@Override
					public void onSuccess(OutletGetInfRes t) {

						if (callback != null) {

							ouletInfo = t.result;

							callback.onResultCallback(200,
									t.result);
						}
					}

					@Override
					public void onError(int errorCode, Exception error) {

						if (callback != null) {
							// Any error is reported as -1 with null; the cloud's own error code is
							// not passed on.
							callback.onResultCallback(-1, null);
						}
					}
				});

	}

	@Override
	public void reqUpdateExtendData(User user,
			final ResultCallback<Boolean> callback) {

		// With no cached info there is nothing to upload, so it reports 1001 with null and sends
		// no request.
		if (ouletInfo == null) {
			if (callback != null) {
				callback.onResultCallback(1001, null);
			}
			return;
		}

		// Uploads the cached info under request 102: 200 with true on success, -1 with false on
		// any error.
		CloudAPI.requestData(TAG, 102, ouletInfo,
				new OutletSetInfRes(), new OnResultCallback<OutletSetInfRes>() {

					@Override
					public void onSuccess(OutletSetInfRes t) {

						if (callback != null) {

							callback.onResultCallback(200,
									true);
						}
					}

					@Override
					public void onError(int errorCode, Exception error) {

						if (callback != null) {
							callback.onResultCallback(-1, false);
						}
					}
				});
	}

	/**
	 * 设置插座信息
	 * 
	 * @param info
	 */
	public void requestSetOutletInfo(OutletInfo info,
			final ResultCallback<Boolean> callback) {

		// The same upload as reqUpdateExtendData, but it sends the given info and does not cache
		// it.
		CloudAPI.requestData(TAG, 102, info,
				new OutletSetInfRes(), new OnResultCallback<OutletSetInfRes>() {

					@Override
					public void onSuccess(OutletSetInfRes t) {

						if (callback != null) {

							callback.onResultCallback(200,
									true);
						}
					}

					@Override
					public void onError(int errorCode, Exception error) {

						if (callback != null) {
							callback.onResultCallback(-1, false);
						}
					}
				});
	}

	@Override
	public void reqSecureData(User user,
			ResultCallback<SecureData> callback) {

		// Outlets have no secure data, so this answers at once with 1001 and null.
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqUpdateSecureData(User user,
			ResultCallback<Boolean> callback) {

		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public ResPayload transformRealTimeStatus(String msg) {

		// 解析服务器返回数据
		OutletStatusResPayload real = null;

		// Null or empty text skips parsing and returns null.
		if (!TextUtils.isEmpty(msg)) {

			try {

				JSONObject jsonObject = new JSONObject(msg);

				OutletStatusResPayload parsed = new OutletStatusResPayload();

				// getInt throws JSONException for a missing or non-numeric key; the catch below
				// then leaves the result null.
				parsed.signal = jsonObject.getInt("signal");

				parsed.channel_num = jsonObject.getInt("channel_num");

				ArrayList<OutletChannel> channels = new ArrayList<OutletChannel>();

				// Keys are numbered from 1. Example: channel_num 2 reads ch1, ch1_status, ch2 and
				// ch2_status, and each status arrives as text that is parsed to an int.
				for (int i = 0; i < parsed.channel_num; i++) {

					OutletChannel channel = new OutletChannel();
					channel.ch = jsonObject.getString("ch" + (i + 1));
					channel.chstatus = Integer.parseInt(jsonObject
							.getString("ch" + (i + 1) + "_status"));

					channels.add(channel);
				}

				parsed.channels = channels;
				// The result is set only after every channel has been read, so a half-filled
				// payload is never returned.
				real = parsed;
			} catch (JSONException e) {

				// Parse errors are logged and null is returned.
				Logger.info(TAG, "解析错误:" + e.toString());
			}
		}

		return real;
	}

	/**
	 * Lets a caller supply the info that reqUpdateExtendData will upload.
	 */
	public void setOuletInfo(OutletInfo ouletInfo) {
		this.ouletInfo = ouletInfo;
	}
}
