/*
 * Describes one unlock user on a lock: validity times, a use count, an enable status,
 * per-credential counts and the bound account's profile. clone makes a field-for-field copy. The
 * Parcelable methods write and read every field, including fingp_count, in one fixed order.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DlockUserInfo implements Cloneable,Parcelable{
	/**
	 * Equals the -1 default of start_time and end_time, so a new object starts with no time set.
	 */
	public static final int LOCK_NO_TIME = -1;//不设置时间
  public static final int LOCK_ALWAY = 0;//永久有效
	public static final int LOCK_ONLY_ONCE = 1;//一次有效
	public static final int LOCK_STATUS_INVAIL = 0;//禁用该钥匙
	public static final int LOCK_STATUS_VAIL = 1;//启用该钥匙
	public static final int LOCK_NOT_SET = 0;
	public static final int LOCK_IS_SET = 1;


	public int user_id;//指定设备下的开锁用户id
	public long start_time = -1;//开锁有效起始时间
	public long end_time = -1;//开锁有效终止时间
	public long ctime;//该用户创建时间
	public int count;//开锁权限有效次数
	/**
	 * Starts at LOCK_STATUS_VAIL (1); LOCK_STATUS_INVAIL (0) is the other status value defined
	 * here.
	 */
	public int status = LOCK_STATUS_VAIL;//表示是否启用
	/**
	 * Wrapper type, so null can mean the value was never given, distinct from any number.
	 * writeValue and readValue carry that null through a Parcel.
	 */
	public Integer unlock_multi_lock = null;

	public int pwd_count;
	public int mc_count;

	public int fingp_count;//Finger 拇指
	public int fp1;//Finger 食指
	public int fp2;//Finger 中指
	public int fp3;//Finger 无名指

	public int bind_user_id;
	public String bind_username;
	public String bind_avatar;
	public String bind_md5_file;
	public String bind_user_phone;
	public String bind_user_email;
	public String nickname;
	public String pinyin;
	public String initial;

	@Override
	public Object clone() {
		DlockUserInfo info = null;
		try{
			// Object.clone throws CloneNotSupportedException only for classes lacking Cloneable;
			// this class implements it, so info is not left null here.
			info = (DlockUserInfo)super.clone();
		}catch(CloneNotSupportedException e){

		}
		return info;
	}


	@Override
	public String toString() {
		return "DlockUserInfo{" +
				"user_id=" + user_id +
				", count=" + count +
				", start_time=" + start_time +
				", end_time=" + end_time +
				", ctime=" + ctime +
				", status=" + status +
				", unlock_multi_lock=" + unlock_multi_lock +
				", pwd_count=" + pwd_count +
				", fp1=" + fp1 +
				", fp2=" + fp2 +
				", fp3=" + fp3 +
				", mc_count=" + mc_count +
				", bind_user_id=" + bind_user_id +
				", bind_username='" + bind_username + '\'' +
				", bind_avatar='" + bind_avatar + '\'' +
				", bind_md5_file='" + bind_md5_file + '\'' +
				", bind_user_phone='" + bind_user_phone + '\'' +
				", bind_user_email='" + bind_user_email + '\'' +
				", nickname='" + nickname + '\'' +
				", pinyin='" + pinyin + '\'' +
				", initial='" + initial + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads in this same order. Any field added, removed or moved here
		// must change there in step, or every later value lands in the wrong field.
		dest.writeLong(this.start_time);
		dest.writeLong(this.end_time);
		dest.writeInt(this.status);
		dest.writeValue(this.unlock_multi_lock);
		dest.writeLong(this.ctime);
		dest.writeInt(this.user_id);
		dest.writeInt(this.count);
		dest.writeInt(this.pwd_count);
		dest.writeInt(this.fingp_count);
		dest.writeInt(this.mc_count);
		dest.writeInt(this.bind_user_id);
		dest.writeInt(this.fp1);
		dest.writeInt(this.fp2);
		dest.writeInt(this.fp3);
		dest.writeString(this.bind_username);
		dest.writeString(this.bind_avatar);
		dest.writeString(this.bind_md5_file);
		dest.writeString(this.bind_user_phone);
		dest.writeString(this.bind_user_email);
		dest.writeString(this.nickname);
		dest.writeString(this.pinyin);
		dest.writeString(this.initial);
	}

	public DlockUserInfo() {
	}

	protected DlockUserInfo(Parcel in) {
		this.start_time = in.readLong();
		this.end_time = in.readLong();
		this.status = in.readInt();
		this.unlock_multi_lock = (Integer) in.readValue(Integer.class.getClassLoader());
		this.ctime = in.readLong();
		this.user_id = in.readInt();
		this.count = in.readInt();
		this.pwd_count = in.readInt();
		this.fingp_count = in.readInt();
		this.mc_count = in.readInt();
		this.bind_user_id = in.readInt();
		this.fp1 = in.readInt();
		this.fp2 = in.readInt();
		this.fp3 = in.readInt();
		this.bind_username = in.readString();
		this.bind_avatar = in.readString();
		this.bind_md5_file = in.readString();
		this.bind_user_phone = in.readString();
		this.bind_user_email = in.readString();
		this.nickname = in.readString();
		this.pinyin = in.readString();
		this.initial = in.readString();
	}

	/**
	 * Lets Android rebuild DlockUserInfo objects and arrays from a Parcel through the protected
	 * constructor.
	 */
	public static final Creator<DlockUserInfo> CREATOR = new Creator<DlockUserInfo>() {
		@Override
		public DlockUserInfo createFromParcel(Parcel source) {
			return new DlockUserInfo(source);
		}

		@Override
		public DlockUserInfo[] newArray(int size) {
			return new DlockUserInfo[size];
		}
	};
}
