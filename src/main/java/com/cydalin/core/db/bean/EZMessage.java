/*
 * Holds one message for storage and display, built either from a server user message or from a
 * push, and sorts newest first by creation time. fromPushMessage branches on NoticeMessage versus
 * MsgBoxMessage and, for notices, reads the tap target, home id and device id from the extras map.
 * The go text names where a tap leads and go_v its target; getGoType turns that text back into the
 * GoType enum.
 */
package com.cydalin.core.db.bean;

import android.text.TextUtils;

import com.cydalin.business.message.bean.IEZMessage;
import com.cydalin.business.message.bean.MsgBoxMessage;
import com.cydalin.business.message.bean.NoticeMessage;
import com.cydalin.business.message.bean.NoticeMsgBody;
import com.cydalin.business.message.bean.PushMessage;
import com.cydalin.business.message.bean.UserMessage;
import com.cydalin.common.util.JsonParser;

import java.util.Arrays;
import java.util.Map;

public class EZMessage implements IEZMessage, Comparable {

	public static final String TYPE_NTC = "ntc";                        //消息通知
	public static final String TYPE_USER = "user";                      //用户消息
	public static final String TYPE_CTM_BOX = "box";                      //消息盒子


	public static final String GO_ACTIVITY = "activity";
	public static final String GO_URL = "url";
	public static final String GO_APP = "app";
	public static final String GO_CUSTOM = "custom";
	public static final String GO_NONE = "none";

	/**
	 * Type codes stored in msgType: fromPushMessage sets 1 for notices and 2 for box messages,
	 * fromUserMessage sets 3.
	 */
	public static final int ID_TYPE_NTC = 1;
	public static final int ID_TYPE_CTM_BOX = 2;
	public static final int ID_TYPE_USER = 3;


	/**
	 * Where a tap on the message leads; the lower-cased name is the go text (see GO_ constants).
	 */
	public enum GoType {
		ACTIVITY, URL, APP, CUSTOM, NONE
	}

	public static final int READED = 1;            //已阅读
	public static final int UNREAD = 0;            //未阅读


	/**
	 * Boxed, unlike the other numeric fields, so it can hold null; the no-argument constructor
	 * leaves it null.
	 */
	private Long id;

	/**
	 * 消息类型
	 */
	private int msgType;

	/**
	 * 服务器端消息id
	 */
	private long msgId;


	/**
	 * 消息所属用户
	 */
	private int userId;

	/**
	 * 消息体id
	 */
	private String bd_id;

	/**
	 * 推送标题
	 */
	private String title;
	/**
	 * 推送文本内容
	 */
	private String text;

	/**
	 * 需要显示的标签数组
	 */
	private String[] label;

	/**
	 * 点击跳转(activity,url,app,custom,none)
	 */
	private String go;

	/**
	 * 点击跳转值（目标值）
	 */
	private String go_v;
	/**
	 * 推送数据
	 */
	private String data;

	/**
	 * 动作
	 */
	private String action;
	/**
	 * 是否在本地消息箱盒子中，默认否
	 */
	private boolean inbox;

	/**
	 * 创建时间
	 */
	private long ct;

	/**
	 * 过期时间
	 */
	private long et;

	/**
	 * 修改时间
	 */
	private long rt;

	/**
	 * 已读状态（标识是否已被看到）
	 */
	private int seen;

	/**
	 * 阅读状态（标识是否已被查阅）
	 * 默认未读，
	 */
	private int read;

	/**
	 * 消息序列号，用于去重等
	 */
	private String thread;

	/**
	 * 消息发送设备的ID
	 */
	private String deviceId = "";

	/**
	 * 消息对应设备所在的HomeId
	 */
	private Integer homeId = -1;

	/**
	 * 显示样式
	 */
	private int sid;

	public EZMessage() {
	}

	/**
	 * Each boxed argument is unboxed into a primitive field, so null for msgType, msgId, userId,
	 * inbox, ct, et, rt, seen or read throws NullPointerException; label and sid are not set here
	 * and keep their defaults.
	 */
	public EZMessage(Long id, Integer msgType, Long msgId, Integer userId,
					 String bd_id, String title, String text, String data, String go,
					 String go_v, String action, Boolean inbox, Long ct, Long et,
					 Long rt, Integer seen, Integer read, String thread, String deviceId,
					 Integer homeId) {
		this.id = id;
		this.msgType = msgType;
		this.msgId = msgId;
		this.userId = userId;
		this.bd_id = bd_id;
		this.title = title;
		this.text = text;
		this.data = data;
		this.go = go;
		this.go_v = go_v;
		this.action = action;
		this.inbox = inbox;
		this.ct = ct;
		this.et = et;
		this.rt = rt;
		this.seen = seen;
		this.read = read;
		this.thread = thread;
		this.deviceId = deviceId;
		this.homeId = homeId;
	}

	public EZMessage(Long id) {
		this.id = id;
	}

	public static EZMessage fromUserMessage(UserMessage message) {
		if (message == null) {
			return null;
		}

		EZMessage msg = new EZMessage();
		// User messages always route to a web page: go becomes "url" (GoType.URL lower-cased) and
		// go_v the message's url, while inbox stays false and homeId stays -1.
		msg.setMsgId(message.getId());
		msg.setMsgType(EZMessage.ID_TYPE_USER);
		msg.setText(message.getContent());
		msg.setTitle(message.getTitle());
		msg.setRead(message.getReadStatus());
		msg.setGo(EZMessage.GoType.URL.name().toLowerCase());
		msg.setGo_v(message.getUrl());
		msg.setCt(message.getCttime());
		msg.setData(message.getData());
		return msg;
	}


	public static EZMessage fromPushMessage(PushMessage pushMsg) {

		if (pushMsg == null) {
			return null;
		}

		EZMessage msg = new EZMessage();
		msg.setMsgId(pushMsg.getId());
		msg.setLabel(pushMsg.getLabel());
		msg.setCt(pushMsg.getCt());
		msg.setEt(pushMsg.getEt());
		// The whole push object is kept as JSON in data, so fields not copied below can still be
		// read back from it.
		msg.setData(JsonParser.toJson(pushMsg));

		// Only these two subclasses fill title, text and type; any other PushMessage keeps just
		// id, label, times and data, with msgType left at 0.
		if (pushMsg instanceof NoticeMessage) {//ntc_box
			NoticeMessage ntcMsg = (NoticeMessage) pushMsg;

			NoticeMsgBody msgBody = ntcMsg.getBd();
			msg.setBd_id(msgBody.getId());
			msg.setMsgType(EZMessage.ID_TYPE_NTC);
			msg.setTitle(msgBody.getTitle());
			msg.setText(msgBody.getText());
			msg.setSid(msgBody.getSid());
			msg.setInbox(msgBody.isBox());
			msg.setGo(msgBody.getGo());

			Map<String, String> ex = ntcMsg.getEx();
			// The target is looked up in the extras by the go text, e.g. go "url" reads
			// extras["url"].
			msg.setGo_v(getGoV(ex, msgBody.getGo()));
			msg.setHomeId(getHomeId(ex));
			msg.setDeviceId(getDeviceId(ex));
		} else if (pushMsg instanceof MsgBoxMessage) {//put in msg_box
			MsgBoxMessage msgBoxMsg = (MsgBoxMessage) pushMsg;
			msg.setMsgType(EZMessage.ID_TYPE_CTM_BOX);
			msg.setTitle(msgBoxMsg.getTitle());
			msg.setText(msgBoxMsg.getText());
			msg.setGo(msgBoxMsg.getGo());
			msg.setGo_v(msgBoxMsg.getGo_V());
			msg.setAction(msgBoxMsg.getAct());
			// Box messages always go to the inbox, whereas notices follow their body's isBox flag.
			msg.setInbox(true);
		}

		return msg;
	}

	private static String getGoV(Map<String, String> extras, String goType) {
		// Null extras give an empty string; go "custom" reads the custom_go key, any other go text
		// is itself the key, and a missing key yields null.
		return extras != null ? GO_CUSTOM.equals(goType) ? extras.get("custom_go") : extras.get(goType) : "";
	}

	private static int getHomeId(Map<String, String> extras) {
		if (extras != null) {
			String homeIdStr = extras.get("home_id");
			// An absent or empty home_id gives -1; "12" gives 12, and text that is not a decimal
			// integer makes parseInt throw NumberFormatException.
			if (!TextUtils.isEmpty(homeIdStr)) {
				return Integer.parseInt(homeIdStr);
			}
		}
		return -1;
	}

	public static GoType getGoType(String go) {
		// Null or empty go means NONE; otherwise the upper-cased text must name a constant, e.g.
		// "app" gives APP, and any other text makes valueOf throw IllegalArgumentException.
		if (TextUtils.isEmpty(go)) {
			return GoType.NONE;
		}
		return GoType.valueOf(go.toUpperCase());
	}

	private static String getDeviceId(Map<String, String> extras) {
		// Null extras give the text "-1", while a map without device_id gives null.
		return extras != null ? extras.get("device_id") : "-1";
	}

	public String getAction() {
		return action;
	}

	public String getBd_id() {
		return bd_id;
	}

	public long getCt() {
		return ct;
	}

	public String getData() {
		return data;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public long getEt() {
		return et;
	}

	public String getGo() {
		return go;
	}

	public String getGo_v() {
		return go_v;
	}

	public Integer getHomeId() {
		return this.homeId;
	}

	public Long getId() {
		return this.id;
	}

	public boolean getInbox() {
		return inbox;
	}

	public String[] getLabel() {
		return this.label;
	}

	public long getMsgId() {
		return this.msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	public int getRead() {
		return read;
	}

	public long getRt() {
		return rt;
	}

	public int getSeen() {
		return seen;
	}

	public int getSid() {
		return sid;
	}

	public String getText() {
		return this.text;
	}

	public String getThread() {
		return this.thread;
	}

	public String getTitle() {
		return this.title;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * Only READED (1) counts as read; UNREAD and any other number count as unread.
	 */
	public boolean hasReaded() {
		return read == EZMessage.READED;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setBd_id(String bd_id) {
		this.bd_id = bd_id;
	}

	public void setCt(long ct) {
		this.ct = ct;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setEt(long et) {
		this.et = et;
	}

	public void setGo(String go) {
		this.go = go;
	}

	public void setGo_v(String go_v) {
		this.go_v = go_v;
	}

	public void setHomeId(Integer homeId) {
		this.homeId = homeId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setInbox(boolean inbox) {
		this.inbox = inbox;
	}

	public void setLabel(String[] label) {
		this.label = label;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public void setRt(long rt) {
		this.rt = rt;
	}

	public void setSeen(int seen) {
		this.seen = seen;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public int compareTo(Object another) {
		// Newest first: other.ct minus this ct, reduced to its sign so the long gap is never cast
		// to int. E.g. this.ct 200 and other.ct 100 give -100, hence -1, so this message sorts
		// ahead.
		long diff = ((EZMessage) another).ct - ct;
		return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
	}

	@Override
	public String toString() {
		return "EZMessage [id=" + id + ", msgType=" + msgType + ", msgId=" + msgId + ", userId=" + userId + ", bd_id=" +
				bd_id + ", label=" + Arrays.toString(label) + ", title=" + title + ", text=" + text + ", data=" + data + ", go=" + go +
				", go_v=" + go_v + ", action=" + action + ", sid=" + sid + ", inbox=" + inbox + ", ct=" + ct + ", et=" + et + ", rt=" + rt +
				", seen=" + seen + ", read=" + read + ", thread=" + thread + ", deviceId=" + deviceId + ", homeId=" + homeId + "]";
	}


}
