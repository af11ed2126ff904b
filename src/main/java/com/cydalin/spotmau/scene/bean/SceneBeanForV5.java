/*
 * A JSON request bean that carries a scene definition: its id, home, name, interval, status and
 * zone. It holds nested lists of device and time conditions, timed ranges, and a list of notify or
 * command outputs. The string constants list the values these fields use for conjunctions, output
 * types, connection kinds and status. The Compare enum converts between comparison symbols and
 * integer codes 1 to 5.
 */
package com.cydalin.spotmau.scene.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

import java.util.ArrayList;
import java.util.List;

public class SceneBeanForV5 extends JsonRequest2 {

	public static final String AND = "AND";
	public static final String OR = "OR";
	public static final String TYPE_DEV = "device";
	public static final String TYPE_CTRL = "ctrl";
	public static final String TYPE_TIME = "time"; // 定时场景
	public static final String TYPE_DELAY = "delay";
	public static final String DEV_NOTICE = "sendNotice";
	public static final String DEV_SMS = "sendSms";
	public static final String CONNECTION_BLUETOOTH = "bluetooth";
	public static final String CONNECTION_WIFI = "wifi";
	public static final String CONNECTION_ZIGBEE = "zigbee";
	public static final String CONNECTION_VIRTUAL = "virtual";
	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_DISABLED = "disabled";

	public String id;
	public String home_id;
	public String name;
	public Integer interval; // 间隔
	public List<SceneNotify> out;// 执行
	/**
	 * The conditions form a list of lists, so each inner list is a separate group of
	 * DeviceCondition entries. The same shape is used for time_condition.
	 */
	public ArrayList<ArrayList<DeviceCondition>> condition; // 条件
	public String status;
	public Boolean used;
	public int zone_id; // 区域
	public String icon; // 图标
	public String description; // 描述
	public String is_advanced;
	public String desc_video;// 描述视频
	public String picture; // 图片描述

	public List<TimeRange> on; // 定时
	public ArrayList<ArrayList<TimeCondition>> time_condition; // 条件

	/**
	 * The inner classes here are non-static, so creating one needs an enclosing SceneBeanForV5
	 * instance.
	 */
	public class DeviceCondition {
		public String group; // 分组
		public String left;
		public String opt;
		public String right;
		public String conjunction;// 连接
		public String grouped; // 分组
	}

	public class TimeCondition {
		public String left;
		public String opt;
		public String right;
		public String conjunction;// 连接
	}

	public class SceneNotify {
		public String device_id;
		public String product_category_id;
		public String cmd;
		public String type;
		public String connection;
		public String payload;
		public String to;// 接受人
		public String subject; // 主题
		public String content; // 内容
		public String extra; // 数据字典
		public String in_seconds; // 延时
	}

	public class TimeRange {
		public String type;
		public String product_category_id;
		public String conjunction;// 连接
		public String start; // 开始时间
		public String end; // 结束时间
		public String group; // 分组
		public String opt;
		public String left;
		public String right;
		public String skip_holiday; // 忽略节假日
		public String of_week; // 星期
		public String of_day;

	}

	public enum Compare {

		/**
		 * Each constant pairs a symbol with a code. For example, ">=" maps to 4 and "<=" maps to
		 * 5.
		 */
		EQUAL("==", 1), GREATER(">", 2), LESS("<", 3), GREATER_OR_EQUAL(">=", 4), LESS_OR_EQUAL("<=", 5);
		private Compare(String initKey, int initValue) {
			this.mKey = initKey;
			this.mValue = initValue;
		}

		private int mValue;
		private String mKey;

		/**
		 * Lookup is a linear scan over the symbols. An unknown key, or null (equals on a null
		 * argument is false), falls through to 1, the EQUAL code. For example, ">" returns 2 and
		 * "!=" returns 1.
		 */
		public static int getCompareValue(String key) {
			for (Compare e : Compare.values()) {
				if (e.mKey.equals(key))
					return e.mValue;
			}
			// 默认返回equal
			return 1;
		}

		/**
		 * This is the reverse of getCompareValue. A code outside 1 to 5, such as 0 or 9, yields
		 * "==", so any unknown code reads back as equality.
		 */
		public static String getComparKey(int value) {
			for (Compare e : Compare.values()) {
				if (e.mValue == value)
					return e.mKey;
			}
			return "==";
		}
	}

	@Override
	public JsonPayload2 newResPayload() {
		return null;
	}

}
