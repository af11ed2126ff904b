/*
 * Holds one door-lock user entry and implements Parcelable so it can travel inside Android
 * Parcels. writeToParcel writes the fields as a fixed sequence of ints, longs and strings. The
 * Parcel constructor reads them back in exactly that sequence, and CREATOR is what Android calls
 * to rebuild instances and arrays.
 */
package com.cydalin.business.device.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DlockUserInfo implements Parcelable {
	public int user_id;
	public int count;
	public long start_time;
	public long end_time;
	public long ctime;
	public int status; // 0:无效 1:有效
	public static final int LOCK_STATUS_INVAIL = 0;
	public static final int LOCK_STATUS_VAIL = 1;

	/** 使用次数（-1:用完即删 0:不限制 N:使用N次后删除）*/
	public static final int LOCK_NO_TIME = -1;
	/**
	 * LOCK_ONLY_ONCE equals 1, the N-uses case of count with N set to one.
	 */
	public static final int LOCK_ONLY_ONCE = 1;
	public static final int LOCK_ALWAY = 0;
	public int pwd_count;
	public int fingp_count;
	public int mc_count;
	public int bind_user_id;
	public String bind_username;
	public String bind_avatar;
	public String bind_md5_file;
	public String bind_user_phone;
	public String bind_user_email;


	public DlockUserInfo() {
	}

	/**
	 * Reads fields in the same order and with the same types that writeToParcel writes them.
	 * Adding, removing or reordering a field in one method without the other shifts every later
	 * read onto the wrong value.
	 */
	protected DlockUserInfo(Parcel in) {
		user_id = in.readInt();
		count = in.readInt();
		start_time = in.readLong();
		end_time = in.readLong();
		ctime = in.readLong();
		status = in.readInt();
		pwd_count = in.readInt();
		fingp_count = in.readInt();
		mc_count = in.readInt();
		bind_user_id = in.readInt();
		bind_username = in.readString();
		bind_avatar = in.readString();
		bind_md5_file = in.readString();
		bind_user_phone = in.readString();
		bind_user_email = in.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(user_id);
		dest.writeInt(count);
		dest.writeLong(start_time);
		dest.writeLong(end_time);
		dest.writeLong(ctime);
		dest.writeInt(status);
		dest.writeInt(pwd_count);
		dest.writeInt(fingp_count);
		dest.writeInt(mc_count);
		dest.writeInt(bind_user_id);
		// The strings come last and may be null, since Parcel.writeString accepts null and
		// readString hands it back.
		dest.writeString(bind_username);
		dest.writeString(bind_avatar);
		dest.writeString(bind_md5_file);
		dest.writeString(bind_user_phone);
		dest.writeString(bind_user_email);

	}

	/**
	 * Android looks up this field by name when unmarshalling, so it must stay public, static and
	 * named CREATOR.
	 */
	public static final Creator<DlockUserInfo> CREATOR = new Creator<DlockUserInfo>() {
		@Override public DlockUserInfo createFromParcel(Parcel in) {
			return new DlockUserInfo(in);
		}

		@Override public DlockUserInfo[] newArray(int size) {
			return new DlockUserInfo[size];
		}
	};

	@Override
	public String toString() {
		return "DlockUserInfo{" +
				"user_id=" + user_id +
				", count=" + count +
				", start_time=" + start_time +
				", end_time=" + end_time +
				", ctime=" + ctime +
				", status=" + status +
				", pwd_count=" + pwd_count +
				", fingp_count=" + fingp_count +
				", mc_count=" + mc_count +
				", bind_user_id=" + bind_user_id +
				", bind_username='" + bind_username + '\'' +
				", bind_avatar='" + bind_avatar + '\'' +
				", bind_md5_file='" + bind_md5_file + '\'' +
				", bind_user_phone='" + bind_user_phone + '\'' +
				", bind_user_email='" + bind_user_email + '\'' +
				'}';
	}
}
