/*
 * Represents a device notification event that JsonParser reads from and writes to JSON; isNotice
 * reads the is_notice flag from its nested body.
 */
package com.cydalin.business.message.bean;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.util.JsonParser;

import java.lang.reflect.Type;

/**
 * 设备消息通知
 */
public class DeviceNoticeEvent extends DeviceData {
	/**
	 * Initialised here so that an event built directly still has a body for isNotice to read.
	 */
	private NoticeRequestBody body = new NoticeRequestBody();

	public DeviceNoticeEvent() {
		super();
	}

	public static DeviceNoticeEvent fromJson(String jsonStr) {
		Type type = new TypeToken<DeviceNoticeEvent>() {
		}.getType();
		return (DeviceNoticeEvent) JsonParser.fromJson(jsonStr, type);
	}

	public static String toJson(DeviceNoticeEvent data) {
		return JsonParser.toJson(data);
	}

	public NoticeRequestBody getBody() {
		return body;
	}

	public boolean isNotice() {
		// True only for the exact string "1"; a missing flag or any other value counts as not a
		// notice.
		return "1".equals(body.getIs_notice());
	}

	public class NoticeRequestBody {
		private String is_notice;

		public NoticeRequestBody() {
			super();
		}

		public String getIs_notice() {
			return is_notice;
		}
	}
}
