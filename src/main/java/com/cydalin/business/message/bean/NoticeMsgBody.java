package com.cydalin.business.message.bean;

/**
 * Body of a notice ("ntc") push message.
 */
public class NoticeMsgBody {

	private String id;
	private String title;
	private String text;
	private int sid;
	private boolean box;
	private String go;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public int getSid() {
		return sid;
	}

	/**
	 * Whether the notice also goes to the message box.
	 */
	public boolean isBox() {
		return box;
	}

	public String getGo() {
		return go;
	}
}
