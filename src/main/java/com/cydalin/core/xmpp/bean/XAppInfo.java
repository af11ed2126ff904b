/*
 * Holds the app's cloud settings and passes them through a Parcel. writeToParcel and CREATOR must
 * use the same field order: appId, appVersion, cloudVer, encry_facor, lang, enterpriseLabel,
 * packetName. This order differs from the order the fields are declared in.
 */
package com.cydalin.core.xmpp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class XAppInfo implements Parcelable {

	/** appId 分配的 appid */
	public String appId;
	/** lang 当前的语言 */
	public String lang;
	/** appVersion app当前的版本 */
	public String appVersion;
	/** cloudVer 当前云端接口的版本 */
	public String cloudVer;
	/** encry_facor 接口加密字段 */
	public String encry_facor;
	/** label 推送标签 */
	public String enterpriseLabel;
	/** packetName 包名 */
    public String packetName;

	@Override
	public String toString() {
		return "XAppInfo [appId=" + appId + ", lang=" + lang + ", appVersion="
				+ appVersion + ", cloudVer=" + cloudVer + ", encry_facor="
				+ encry_facor + ", enterpriseLabel=" + enterpriseLabel
				+ ", packetName=" + packetName + "]";
	}

	/**
	 * Zero reports that the parceled data holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.appId);
		dest.writeString(this.appVersion);
		dest.writeString(this.cloudVer);
		dest.writeString(this.encry_facor);
		dest.writeString(this.lang);
		dest.writeString(this.enterpriseLabel);
		dest.writeString(this.packetName);
	}

	/**
	 * Reads the seven strings back in exactly the order writeToParcel wrote them. Swapping two
	 * reads would put one field's value into another without any error.
	 */
	public static final Parcelable.Creator<XAppInfo> CREATOR = new Parcelable.Creator<XAppInfo>() {
		@Override
		public XAppInfo createFromParcel(Parcel source) {
			XAppInfo item = new XAppInfo();
			item.appId = source.readString();
			item.appVersion = source.readString();
			item.cloudVer = source.readString();
			item.encry_facor = source.readString();
			item.lang = source.readString();
			item.enterpriseLabel = source.readString();
			item.packetName = source.readString();
			return item;
		}

		@Override
		public XAppInfo[] newArray(int size) {
			return new XAppInfo[size];
		}
	};
}
