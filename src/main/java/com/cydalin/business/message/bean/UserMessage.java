/*
 * Adapts an EMessage to the IEZMessage interface, converting fields on read and write. Every
 * accessor tolerates a null wrapped message: getters return an empty string, -1 or 0, and setters
 * do nothing. Text fields pass straight through. ctime is parsed to epoch milliseconds, and status
 * maps to 1 for read and 0 otherwise.
 */
package com.cydalin.business.message.bean;

import android.util.Log;

import com.cydalin.common.util.JsonParser;
import com.cydalin.common.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserMessage implements IEZMessage {
	public static final String STATUS_UNREAD = "unread";
	public static final String STATUS_READED = "readed";
	private EMessage mMessage;

	public UserMessage(EMessage message) {
		mMessage = message;
	}

	public String getContent() {
		return mMessage != null ? mMessage.content : "";
	}

	public long getCttime() {

		String time = mMessage != null && mMessage.ctime != null ? mMessage.ctime : "";
		Calendar calendar = Calendar.getInstance();
		long timeMillis = -1;
		try {
			// The pattern is applied in the default time zone; empty or malformed text is caught
			// and leaves the result at -1.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
			timeMillis = calendar.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeMillis;
	}

	public String getData() {
		String jsonMsg = "";
		try {
			// Serialises the whole wrapped message; any failure is logged and an empty string is
			// returned.
			jsonMsg = mMessage != null ? JsonParser.toJson(mMessage) : "";
		} catch (Exception e) {
			Logger.error("UserManager", "getData error:" + Log.getStackTraceString(e));
		}
		return jsonMsg;
	}

	public int getId() {
		return mMessage != null ? mMessage.id : -1;
	}

	public int getReadStatus() {
		// Only the exact readed status maps to 1; unread, null or any other value gives 0.
		return mMessage != null ? (STATUS_READED.equals(mMessage.status) ? 1 : 0) : 0;
	}

	public String getTitle() {
		return mMessage != null ? mMessage.title : "";
	}

	public String getUrl() {
		return mMessage != null ? mMessage.url : "";
	}

	public void setContent(String content) {
		if (mMessage != null) {
			mMessage.content = content;
		}
	}

	public void setCttime(String ctime) {
		if (mMessage != null) {
			mMessage.ctime = ctime;
		}
	}

	public void setId(int id) {
		if (mMessage != null) {
			mMessage.id = id;
		}
	}

	public void setReadStatus(int readStatus) {
		if (mMessage != null) {
			// Only 1 is written; any other value leaves status unchanged, so this setter cannot
			// mark a message unread again.
			if (readStatus == 1) {
				mMessage.status = STATUS_READED;
			}
		}
	}

	public void setTitle(String title) {
		if (mMessage != null) {
			mMessage.title = title;
		}
	}

	public void setUrl(String url) {
		if (mMessage != null) {
			mMessage.url = url;
		}
	}
}
