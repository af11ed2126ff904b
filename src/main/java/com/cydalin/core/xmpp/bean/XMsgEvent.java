/*
 * Message event that ties a response body in content to a device, a thread and a protocol header
 * and version. writeToParcel and CREATOR exchange six values in a fixed order: event type, device
 * id, thread, content, header, version. usrname is not parceled and is rebuilt as an empty string.
 * XmppResponseBean reads deviceId, event_type, thread and content from this event.
 */
package com.cydalin.core.xmpp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class XMsgEvent extends XEvent {

	public String thread;
	public String content;		//repond's data
	public String deviceId;

	public String usrname;
	public int header;
	public int version;

	/**
	 * The parameter order differs from the parcel order: here thread comes before deviceId.
	 */
	public XMsgEvent(int event, String thread, String content, String deviceId,
					 String usrname, int header, int version) {
		this.event_type = event;
		this.thread = thread;
		this.content = content;
		this.deviceId = deviceId;
		this.usrname = usrname;
		this.header = header;
		this.version = version;
	}

	@Override
	public String toString() {
		return "XMsgEvent [thread=" + thread + ", content=" + content
				+ ", deviceId=" + deviceId + ", usrname=" + usrname
				+ ", header=" + header + ", version=" + version
				+ ", event_type=" + event_type + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int which) {
		out.writeInt(event_type);
		out.writeString(deviceId);
		out.writeString(thread);
		out.writeString(content);
		out.writeInt(header);
		out.writeInt(version);
	}

	public static final Parcelable.Creator<XMsgEvent> CREATOR = new Parcelable.Creator<XMsgEvent>() {

		@Override
		public XMsgEvent createFromParcel(Parcel source) {

			XMsgEvent msg = null;

			int event = source.readInt();
			String deviceId = source.readString();
			String thread = source.readString();
			String content = source.readString();
			int header = source.readInt();
			int version = source.readInt();
			String usrname = "";

			// Values are read in parcel order but passed in constructor order, so deviceId and
			// thread swap places between the two.
			msg = new XMsgEvent(event, thread, content, deviceId, usrname, header, version);

			return msg;
		}

		@Override
		public XMsgEvent[] newArray(int size) {

			return new XMsgEvent[size];
		}

	};

}
