/*
 * Share-validation result that carries an id and a status code; 200, 511 and 500 are named as
 * success, expiry error and unknown error. It parcels event type, id and status in that order.
 * name is not written and comes back null.
 */
package com.cydalin.core.xmpp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class XDevShareInf extends XEvent {

	public String id;
	/** 状态码 */
	public int status;
	public String name;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_EXPIRE_ERR = 511;
	public static final int STATUS_UNKNOW_ERR = 500;

	public XDevShareInf(String id, int status) {
		this.id = id;
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(event_type);
		dest.writeString(id);
		dest.writeInt(status);
	}

	public static final Parcelable.Creator<XDevShareInf> CREATOR = new Parcelable.Creator<XDevShareInf>() {

		@Override
		public XDevShareInf createFromParcel(Parcel source) {

			int event = source.readInt();
			String id = source.readString();
			int status = source.readInt();

			// The constructor has no event parameter, so the parceled type is set afterwards.
			XDevShareInf xdevInf = new XDevShareInf(id, status);
			xdevInf.event_type = event;
			return xdevInf;
		}

		@Override
		public XDevShareInf[] newArray(int size) {

			return new XDevShareInf[size];
		}
	};
}
