/*
 * Notification pushed by a device or by the cloud, with a device id, a thread id and text content.
 * It parcels event type, device id, thread id, content and from in that order, and CREATOR
 * restores each of them. usrname is not parceled.
 */
package com.cydalin.core.xmpp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class XPushEvent extends XEvent {

	/** 设备发起的消息通知 */
	public String device_id;
	public String thread_id;
	public String content;
	public String usrname;
	/**
	 * The value 1 means the push came from the device; any other value, including the default 0,
	 * is printed as Cloud by toString.
	 */
	public int from = 0 ;

	public XPushEvent() {

	}

	public XPushEvent(String device_id, String thread_id, String content) {
		this.device_id = device_id;
		this.thread_id = thread_id;
		this.content = content;
		// Sets event_type to 10, the value XEvent names TYPE_LOGINOUT; CREATOR then replaces it
		// with the parceled type.
		this.event_type = 10;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "DeviceID : " + device_id + "     " + "Thread:  " + thread_id
				+	"content: " + content	+ " from :" +(from == 1 ? "Device":"Cloud");
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(event_type);
		dest.writeString(device_id);
		dest.writeString(thread_id);
		dest.writeString(content);
		dest.writeInt(from);
	}

	public static final Parcelable.Creator<XPushEvent> CREATOR = new Parcelable.Creator<XPushEvent>() {

		@Override
		public XPushEvent createFromParcel(Parcel source) {
			int event = source.readInt();
			String deviceId = source.readString();
			String thread = source.readString();
			String content = source.readString();
			int from = source.readInt();

			XPushEvent xpush = new XPushEvent(deviceId, thread, content);
			xpush.event_type = event;
			xpush.from = from;
			return xpush;
		}

		@Override
		public XPushEvent[] newArray(int size) {

			return new XPushEvent[size];
		}
	};
}
