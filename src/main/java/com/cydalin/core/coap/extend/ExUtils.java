package com.cydalin.core.coap.extend;

import android.text.TextUtils;

import com.cydalin.business.device.door.bean.UnlockingEventPayload;
import com.cydalin.business.device.sensor.bean.SensorEventPayload;
import com.cydalin.common.log.Logger;
import com.cydalin.core.coap.bean.CEventPayload;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.coap.bean.PayloadAdpater;
import com.cydalin.core.command.bean.Payload;

import java.util.List;

import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.server.resources.CoapExchange;

public class ExUtils {

	private static final String CMD_DEVENT_DETECT_ALARM = "event/detect_alarm";
	private static final String CMD_DEVENT_OPEN = "event/open";
	private static final String CMD_DEVENT_CLOSE = "event/close";
	private static final String CMD_DEVENT_UNLOCKING = "event/unlocking";
	private final static String CMD_DEVENT_DETECT_SBD = "event/detect_sbd";
	private final static String CMD_DEVENT_DETECT_NBD = "event/detect_nbd";

	/**
	 * Copies the request's MID, dev_id, URI path, confirmable flag and raw payload bytes into a
	 * new notification. The bytes stay undecoded; the resources decode them later through
	 * CoapProxy.
	 */
	public static CNotification createByExchange(CoapExchange exchange) {
		Request req = exchange.advanced().getRequest();
		String devId = parseDevId(req.getOptions().getUriQuery());
		String uri = req.getOptions().getUriPathString();

		Logger.info("CoapPx", "devId#" + devId + "-" + exchange.getRequestOptions());

		CNotification notify = new CNotification(req.getMID(), devId);
		notify.uri = uri;
		notify.isCON = req.isConfirmable();

		PayloadAdpater payload = new PayloadAdpater();
		payload.rawData = req.getPayload();
		
		notify.payload = payload;

		return notify;
	}

	public static Payload getEventPayloadByUriPath(String uri) {
		if (uri == null) {
			return null;
		}

		// An empty path, or any path not listed below, gets CEventPayload. The five sensor paths
		// get SensorEventPayload, and event/unlocking gets UnlockingEventPayload.
		if (uri.equals("")) {
			return new CEventPayload();
		}

		if (uri.equals(CMD_DEVENT_DETECT_ALARM) || uri.equals(CMD_DEVENT_OPEN) || uri.equals(CMD_DEVENT_CLOSE)
			|| uri.equals(CMD_DEVENT_DETECT_SBD) || uri.equals(CMD_DEVENT_DETECT_NBD)) {
			return new SensorEventPayload();
		}

		if (uri.equals(CMD_DEVENT_UNLOCKING)) {
			return new UnlockingEventPayload();
		}

		return new CEventPayload();
	}

	public static String getUri(String ip, int port, String uriPath, String devId, String uId, boolean offline) {
		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(uriPath) || TextUtils.isEmpty(devId)) {
			throw new NullPointerException("coap param is null!");
		}

		StringBuilder b = new StringBuilder("coap://" + ip + ":" + port + "/" + uriPath + "?");
		b.append("dev_id=" + devId);

		if (!TextUtils.isEmpty(uId)) {
			b.append("&user_id=" + uId);
		}

		if (offline) {
			b.append("&off_do=1");
		}

		return b.toString();
	}

	/**
	 * Ignores any caller-supplied host and uses a fixed host and port, and always adds off_do=1.
	 */
	public static String getUriWithOffline(String uriPath, String devId, String uId) {
		return getUri("10.10.10.10", 8090, uriPath, devId, uId, true);
	}

	/**
	 * Builds only the scheme, host, port and path with no query part, so no dev_id is required.
	 */
	public static String getUriWithoutOffline(String uri, int port, String uriPath) {
		if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(uriPath)) {
			throw new NullPointerException("coap param is null!");
		}

		StringBuilder b = new StringBuilder("coap://" + uri + ":" + port + "/" + uriPath);
		return b.toString();
	}

	public static String getUriWithoutOffline(String ip, int port, String uriPath, String devId, String uId) {
		return getUri(ip, port, uriPath, devId, uId, false);
	}

	public static String getUriWithoutOffline(String uriPath, String devId, String uId) {
		return getUri("10.10.10.10", 8090, uriPath, devId, uId, false);
	}

	/**
	 * Takes the first entry containing "dev_id" and returns the text after its first '='. An entry
	 * without '=' is returned whole, because indexOf gives -1. Returns null when no entry matches.
	 */
	public static String parseDevId(List<String> queryList) {
		String devId = null;
		for (String query : queryList) {
			if (query.contains("dev_id")) {
				devId = query.substring(query.indexOf("=") + 1);
				break;
			}
		}
		return devId;
	}

	public static int parseErrCode(List<String> queryList) {
		int err = -1;
		// Returns -1 when no entry contains err_code or its value is not an integer. The loop
		// stops at the first matching entry even if that entry fails to parse.
		for (String query : queryList) {
			if (query.contains("err_code")) {
				try {
					err = Integer.valueOf(query.substring(query.indexOf("=") + 1));
				} catch (NumberFormatException e) {
				}
				break;
			}
		}
		return err;
	}
}
