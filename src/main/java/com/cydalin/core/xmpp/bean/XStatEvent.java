/*
 * Connection and login status event. Besides event_type it carries code, tag, devId and status,
 * which writeToParcel writes and CREATOR reads in that same order. usrname is not parceled, so it
 * comes back null.
 */
package com.cydalin.core.xmpp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class XStatEvent extends XEvent {

	/** xmpp connection status */
	public static final int STATUS_SUCCESS = 1;
	/** 请求失败 */
	public static final int STATUS_FAILURE = 2;
	/** 连接关闭 */
	public static final int STATUS_CONNECTION_CLOSE = 3;

	/** 未分配的连接 */
	public static final int STATUS_CONNECTION_NULL = 4;
	/** 连接失败 */
	public static final int STATUS_CONNECTION_UNAUTH = 5;
	/** 连接断开 */
	public static final int STATUS_CONNECTION_DISCONNECTION = 6;
	/** 连接冲突 */
	public static final int STATUS_CONNECTION_CONFLICT = 7;
	/** 连接验证成功 */
	public static final int STATUS_CONNECTION_AUTHENTICATED = 8;
	
	/** 登录状态 */
	public static final int STATUS_AUTOLOGO = 9;
	public static final int STATUS_UNAUTOLOGO = 10;

    public int status;


	/** 登录用户名 */
	public String usrname;
	/** reqest code */
	public String code;
	/** status */
	public int tag =0;

	public String devId;
	
	public XStatEvent(){
	}

	/**
	 * The second argument is stored in code, not in usrname, so usrname stays null.
	 */
	public XStatEvent(int event,String usrname){
		this.code = usrname;
		this.event_type = event;
	}

	/**
	 * code stays null here and is parceled as null.
	 */
	public XStatEvent(int event,int tag){
		this.event_type = event;
		this.tag = tag;
	}

	/**
	 * Leaves event_type at 0. CREATOR uses this constructor and sets event_type, devId and status
	 * afterwards.
	 */
	public XStatEvent(String code,int tag) {
		this.code = code;
		this.tag = tag;
	}

	/**
	 * Sets event type, code and tag, while devId and status stay at null and 0.
	 */
	public XStatEvent(int event,String code,int tag) {
		this.event_type = event;
		this.tag = tag;
		this.code = code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(event_type);
		dest.writeString(code);
		dest.writeInt(tag);
		dest.writeString(devId);
		dest.writeInt(status);
	}

	public static final Parcelable.Creator<XStatEvent> CREATOR = new Parcelable.Creator<XStatEvent>() {

		@Override
		public XStatEvent createFromParcel(Parcel source) {

			int event = source.readInt();
			String code = source.readString();
			int tag = source.readInt();
			String devId= source.readString();
			int status = source.readInt();

			XStatEvent xStatEvent = new XStatEvent(code,tag);
			xStatEvent.event_type = event;
			xStatEvent.devId = devId;
			xStatEvent.status = status;
			return xStatEvent;
		}

		@Override
		public XStatEvent[] newArray(int size) {

			return new XStatEvent[size];
		}
	};
}
