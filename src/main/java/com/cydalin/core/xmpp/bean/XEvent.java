/*
 * Abstract base for the XMPP events that travel through Parcels. It fixes the numeric event types
 * 1 to 13 and declares the public event_type field, which XMsgEvent, XPushEvent, XStatEvent,
 * XDevError and XDevShareInf each write first in their parcels.
 */
package com.cydalin.core.xmpp.bean;

import android.os.Parcelable;

abstract public class XEvent implements Parcelable {

	/** 消息传递 */
	public static final int TYPE_DELIVER = 1;
	/** 消息通知(状态) */
	public static final int TYPE_NOTIFY_STATUS = 2;
	/** 消息查询(状态) */
	public static final int TYPE_QUERY_STATUS = 3;
	/** 绑定事件 */
	public static final int TYPE_UPDATE_BIND = 4;
	/** 分享事件 */
	public static final int TYPE_VALID_SHARE = 5;
	/** 推送通知    */
	public static final int TYPE_PUSH_NOTIFY = 6;
	/** 推送事件 */
	public static final int TYPE_PUSH_EVENT = 7;
	/** 登录心跳    */
	public static final int TYPE_HEAT_BEAT = 8;
	/** 登录消息     */
	public static final int  TYPE_LOGIN = 9;
	/** 注销消息     */
	public static final int TYPE_LOGINOUT = 10;

	/** 连接成功     */
	public static final int TYPE_CONNECTION = 11;
	/** 连接断开     */
	public static final int TYPE_DISCONNECTION = 12;
	/** 连接冲突     */
	public static final int TYPE_USER_UNAUTH = 13;

	/** xmpp event type */
	public int event_type;

}
