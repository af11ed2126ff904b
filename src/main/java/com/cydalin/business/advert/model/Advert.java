/*
 * Data holder for one advert, filled from the recommend-ad response and cached as JSON through its
 * fields, with accessors that return them unchanged. The data field holds a JSON object string
 * that two helpers parse on demand: getActivityAndroid reads the activity_android entry, and
 * getUrl reads url only when go is "url". Both helpers log a parse failure and return an empty
 * string.
 */
package com.cydalin.business.advert.model;

import com.cydalin.common.log.SpLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 广告
*/
public class Advert {

	public static final String ADVERT = "advert";
	public static final String MARKETING = "marketing";

	private int id;

	private String image;
	private List<String> images;
	private String type;
	private String channel;

	private String go;
	private String data;
	private int sort;

	/**
	 * 获取安卓活动地址
	 */
	public String getActivityAndroid(){
		try {
			JSONObject json = new JSONObject(this.data);
			// optString yields an empty string for a missing key, so a missing entry and
			// unparseable data give the same result.
			return json.optString("activity_android");
		} catch (JSONException e) {
			SpLogger.logError(e.getMessage());
		}
		return "";
	}

	public String getChannel() {
		return channel;
	}

	public String getData() {
		return data;
	}

	public String getGo() {
		return go;
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public List<String> getImages() {
		return images;
	}

	public int getSort() {
		return sort;
	}

	public String getType() {
		return type;
	}

	/**
	 * go 为 url 时从 data 中读取跳转地址，否则返回空串
	 */
	public String getUrl(){
		String url = "";
		// Only go equal to "url", ignoring case, reads data. The key looked up is always the
		// lowercase "url", whatever the case of go.
		if(this.go.equalsIgnoreCase("url")){
			try {
				JSONObject json = new JSONObject(this.data);
				// getString throws when the key is absent; the catch below logs it and url keeps
				// its empty default.
				url = json.getString("url");
			} catch (JSONException e) {
				SpLogger.logError("Advert", e.toString());
			}
		}
		return url;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setGo(String go) {
		this.go = go;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setType(String type) {
		this.type = type;
	}

    @Override
    public String toString() {
        return "Advert{" +
                "id=" + id +
                ", image='" + image + '\'' +
                ", images=" + images +
                ", type='" + type + '\'' +
                ", channel='" + channel + '\'' +
                ", go='" + go + '\'' +
                ", data='" + data + '\'' +
                ", sort=" + sort +
                '}';
    }
}
