package com.cydalin.business.message.manager;

import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.net.volleyframe.RequestConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices whose push messages the user has shielded (p/push/*_shield_device*). The list is
 * loaded once from the cloud and kept in step with each add and delete that the cloud accepts.
 */
public class DeviceMessageManager {

	private static final String TAG = "DeviceMessageManager";

	/** Whether the shielded list has been loaded from the cloud. */
	public static boolean loaded = false;

	private static DeviceMessageManager instance;

	private final List<String> shieldedDevices = new ArrayList<String>();

	public static synchronized DeviceMessageManager getInstance() {
		if (instance == null) {
			instance = new DeviceMessageManager();
		}
		return instance;
	}

	/** Loads the shielded device ids; the callback gets the reply code and the ids. */
	public void loadDeviceList(final ResultCallback<List<String>> callback) {
		CloudAPI.request(TAG, RequestConfig.CODE_PUSH_GETSHIELD_DEVICES, newRequest(null), new String(),
				new OnResultCallback<String>() {
					@Override
					public void onSuccess(String data) {
						List<String> ids = parseIds(data);
						synchronized (shieldedDevices) {
							shieldedDevices.clear();
							shieldedDevices.addAll(ids);
						}
						loaded = true;
						if (callback != null) {
							callback.onResultCallback(200, ids);
						}
					}

					@Override
					public void onError(int errorCode, Exception e) {
						LogUtils.e(TAG, "loadDeviceList err:" + errorCode);
						if (callback != null) {
							callback.onResultCallback(errorCode, null);
						}
					}
				});
	}

	/** Index of the device in the shielded list, -1 when it is not shielded. */
	public int findDevice(String deviceId) {
		synchronized (shieldedDevices) {
			return shieldedDevices.indexOf(deviceId);
		}
	}

	/** Shields the device's messages. */
	public void addDevice(final String deviceId, final ResultCallback<String> callback) {
		CloudAPI.request(TAG, RequestConfig.CODE_PUSH_ADDSHIELD_DEVICE, newRequest(deviceId), new String(),
				new ListUpdate(callback) {
					@Override
					void update() {
						if (!shieldedDevices.contains(deviceId)) {
							shieldedDevices.add(deviceId);
						}
					}
				});
	}

	/** Lets the device's messages through again. */
	public void removeDevice(final String deviceId, final ResultCallback<String> callback) {
		CloudAPI.request(TAG, RequestConfig.CODE_PUSH_DELSHIELD_DEVICE, newRequest(deviceId), new String(),
				new ListUpdate(callback) {
					@Override
					void update() {
						shieldedDevices.remove(deviceId);
					}
				});
	}

	private static JSONObject newRequest(String deviceId) {
		JSONObject req = new JSONObject();
		try {
			req.put("user_token", TokenUtils.getUserToken());
			if (deviceId != null) {
				req.put("device_id", deviceId);
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, "request:" + e);
		}
		return req;
	}

	/** The reply's result: device ids, or objects carrying a device_id. */
	static List<String> parseIds(String result) {
		List<String> ids = new ArrayList<String>();
		if (result == null) {
			return ids;
		}
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				if (item instanceof JSONObject) {
					ids.add(((JSONObject) item).optString("device_id"));
				} else {
					ids.add(String.valueOf(item));
				}
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, "parse shielded devices:" + e);
		}
		return ids;
	}

	private abstract class ListUpdate implements OnResultCallback<String> {
		private final ResultCallback<String> callback;

		ListUpdate(ResultCallback<String> callback) {
			this.callback = callback;
		}

		abstract void update();

		@Override
		public void onSuccess(String data) {
			synchronized (shieldedDevices) {
				update();
			}
			if (callback != null) {
				callback.onResultCallback(200, data);
			}
		}

		@Override
		public void onError(int errorCode, Exception e) {
			LogUtils.e(TAG, "shield update err:" + errorCode);
			if (callback != null) {
				callback.onResultCallback(errorCode, null);
			}
		}
	}
}
