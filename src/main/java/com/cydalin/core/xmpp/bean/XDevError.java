/*
 * Event carrying a device error together with its thread, user and message. It is parceled as
 * event type, thread, message and device id, and the reads must follow that same order. usrname is
 * not written, so CREATOR rebuilds it as a single space.
 */
package com.cydalin.core.xmpp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalin.common.util.Logger;

public class XDevError extends XEvent {

	/** 设备被分享的错误信息 */

	public String devId;
	public String thread;
	public String usrname;
	public String msg;

	public XDevError() {

	}

	/**
	 * ENT is stored as event_type; msg stays null here and is set separately.
	 */
	public XDevError(String thread, int ENT, String usrname, String devId) {
		this.thread = thread;
		this.event_type = ENT;
		this.usrname = usrname;
		this.devId = devId;
	}

	@Override
	public String toString() {
		return "XDevError [devId=" + devId + ", thread=" + thread
				+ ", usrname=" + usrname + ", msg=" + msg + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(event_type);
		dest.writeString(thread);
		dest.writeString(msg);
		dest.writeString(devId);
	}

	public static final Parcelable.Creator<XDevError> CREATOR = new Parcelable.Creator<XDevError>() {

		@Override
		public XDevError createFromParcel(Parcel source) {
			int event = source.readInt();
			String thread = source.readString();
			String msg = source.readString();
			String id = source.readString();

			String usrname = " ";
			// The constructor has no parameter for msg, so msg is assigned afterwards, and the log
			// line in between prints msg=null.
			XDevError xpush = new XDevError(thread,event ,usrname ,id);
			Logger.d("XDevError", xpush.toString());
			xpush.msg = msg;
			return xpush;
		}

		@Override
		public XDevError[] newArray(int size) {

			return new XDevError[size];
		}
	};
}
