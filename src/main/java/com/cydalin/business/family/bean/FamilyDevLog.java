/*
 * Holds one device log entry and turns its loosely typed data field into display values. The photo
 * lookups parse data as an IPCDetectLogInfo when it is a JSON String, then collect the url of each
 * non-null capture. The IPC lookup is gated on the product id, and the door bell lookups on the
 * action path. getMessage fills a scene placeholder for one product and, for IPC entries whose
 * parsed type is 1, appends a tap hint decided by isIpcItemClickAble. Every call parses data
 * again; nothing is cached.
 */
package com.cydalin.business.family.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.business.device.ipc.bean.IPCDetectLogInfo;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.scene.impl.SceneManger;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.common.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FamilyDevLog {
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;

	public String id;
	public String device_id;
	public String name;
	public String action;
	public String msg;
	public int level;
	public int user_id;
	public String username;
	public int product_id;
	public String ctime;
	public String go;
	public List<Object> params;
	/**
	 * Either a JSON String or some other deserialised object; the photo helpers parse only String
	 * values, while getMessage parses data.toString().
	 */
	public Object data;

	public FamilyDevLog() {
		super();
	}

	public FamilyDevLog(String name, String msg, String ctime) {
		super();
		this.name = name;
		this.msg = msg;
		this.ctime = ctime;
	}
	
	/**
	 * ipcneo专用
	 */
	public List<String> getIPCIconUrl() {
		// Stays null when the product differs, data is not a String or there are no captures, so
		// callers must check for null; an empty list comes back only when every capture entry is
		// null.
		List<String> iconUrl = null;
		if (product_id == ProductType.IPCNeo.id && data != null) {
			if (data instanceof String) {
				Gson gson = new Gson();
				Type type = new TypeToken<IPCDetectLogInfo>() {}.getType();
				IPCDetectLogInfo ipcDetectLogInfo = gson.fromJson((String) data, type);
				if (ipcDetectLogInfo != null) {
					List<IPCCapInfo> capinfos = ipcDetectLogInfo.capinfos;
					if (capinfos != null && !capinfos.isEmpty()) {
						iconUrl = new ArrayList<>();
						for (int i = 0; i < capinfos.size(); i++) {
							IPCCapInfo ipcCapInfo = capinfos.get(i);
							if (ipcCapInfo != null) {
								// A non-null capture with a null url still adds a null entry.
								iconUrl.add(ipcCapInfo.url);
							}
						}
					}
				}
			}
		}
		return iconUrl;
	}

	/**
	 * Photos of a door bell motion-detection log; null for any other action.
	 */
	public List<String> getBellDetectIconUrl() {
		// The constant-first equals makes a null action return null instead of throwing.
		return "/event/motion_detect".equals(action) ? parseCapUrls(data) : null;
	}

	/**
	 * Photos of a door bell ringing log; null for any other action.
	 */
	public List<String> getBellRingIconUrl() {
		return "/event/ringing_bell".equals(action) ? parseCapUrls(data) : null;
	}

	/**
	 * The capture urls in String data parsed as an IPCDetectLogInfo; null when there are none.
	 */
	private static List<String> parseCapUrls(Object data) {
		if (!(data instanceof String)) {
			return null;
		}
		// Malformed JSON makes Gson throw, and the exception leaves this method and its callers.
		IPCDetectLogInfo info = new Gson().fromJson((String) data, IPCDetectLogInfo.class);
		if (info == null || info.capinfos == null || info.capinfos.isEmpty()) {
			return null;
		}
		List<String> urls = new ArrayList<>();
		for (IPCCapInfo capInfo : info.capinfos) {
			if (capInfo != null) {
				urls.add(capInfo.url);
			}
		}
		return urls;
	}

	public String getMessage() {
		if (!TextUtils.isEmpty(msg)) {
			// For product 1000 the ":scene_id" placeholder is replaced by the scene's current name
			// from SceneManger. If data, the scene or its name is missing, the placeholder is
			// replaced by nothing.
			final String SCENE_ID = ":scene_id";
			if (product_id == ProductType.CBox.id && msg.contains(SCENE_ID))
			{
				String name = "";
				if (data != null) {
					Gson gson = new Gson();
					FamilyScene scene = gson.fromJson(data.toString(), FamilyScene.class);
					if (scene != null) {
						int sceneId = scene.scene_id;
						ControlScene controlScene = SceneManger.getInstance().getSceneBy(sceneId);
						if (controlScene != null) {
							name = controlScene.name == null ? "" : controlScene.name;
						}
					}
				}
				// Every occurrence is replaced, e.g. msg "Ran :scene_id" with a scene named Home
				// gives "Ran Home".
				return msg.replace(SCENE_ID, name);
			} else {
				// The tap hint is added only to messages without the scene placeholder, and only
				// when the parsed IPC data has type 1.
				if (isIpcItemClickAble()) {
					return msg + "，点击查看照片";
				}

			}
		}
		// A null or empty msg is returned as is, so getMessage can return null.
		return msg;
	}

	/**
	 * True only for the IPC product when data is a JSON String whose parsed type equals 1;
	 * getMessage uses it to decide on the photo hint.
	 */
	public boolean isIpcItemClickAble() {
		boolean result = false;
		if (product_id == ProductType.IPCNeo.id) {
			Logger.debug("DeviceLogActivity", (data == null) ? "llllllll" : "" + data.getClass().getSimpleName());
			if (data != null) {
				if (data instanceof String) {
					Gson gson = new Gson();
					Type type = new TypeToken<IPCDetectLogInfo>() {}.getType();
					IPCDetectLogInfo ipcDetectLogInfo = gson.fromJson((String) data, type);
					Logger.debug("DeviceLogActivity", data.getClass() + "" + ipcDetectLogInfo);
					if (ipcDetectLogInfo != null) {
						if (1 == ipcDetectLogInfo.type) {
							result = true;
						}
					}
				}

			}
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FamilyDevLog [id=").append(id).append(", device_id=").append(device_id).append(", name=")
				.append(name).append(", action=").append(action).append(", msg=").append(msg).append(", level=")
				.append(level).append(", user_id=").append(user_id).append(", username=").append(username)
				.append(", product_id=").append(product_id).append(", ctime=").append(ctime).append(", go=").append(go)
				.append(", params=").append(params).append(", data=").append(data).append("]");
		return builder.toString();
	}

}
