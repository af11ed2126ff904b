/*
 * Holds one content item: fid, id, title, body, source, url, ctime and mtime, all strings printed
 * by toString.
 */
package com.cydalin.core.cloudapi.bean;

public class EFindContent {
	public String fid;
	public String id;
	public String title;
	public String content;
	public String source;
	public String url;
	public String ctime;
	public String mtime;
	@Override
	public String toString() {
		return "EFindContent [fid=" + fid + ", id=" + id + ", title=" + title
				+ ", content=" + content + ", source=" + source + ", url="
				+ url + ", ctime=" + ctime + ", mtime=" + mtime + "]";
	}
}
