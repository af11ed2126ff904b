/*
 * Parcelable record of a password entry: operation type, privilege id, password id and encrypted
 * password, written and read as three ints followed by a string.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DlockPwdInfo implements Parcelable{
	
	public int op_type;
	public int privil_id;
	public int pwd_id = 1;
	public String encrypt_pwd;
	
	
	@Override
	public String toString() {
		return "DlockPwdInfo{" +
				"op_type=" + op_type +
				", privil_id=" + privil_id +
				", pwd_id=" + pwd_id +
				", encrypt_pwd='" + encrypt_pwd + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.op_type);
		dest.writeInt(this.privil_id);
		dest.writeInt(this.pwd_id);
		dest.writeString(this.encrypt_pwd);
	}

	public DlockPwdInfo() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; changing only one side shifts every later
	 * field into the wrong slot.
	 */
	protected DlockPwdInfo(Parcel in) {
		this.op_type = in.readInt();
		this.privil_id = in.readInt();
		this.pwd_id = in.readInt();
		this.encrypt_pwd = in.readString();
	}

	/**
	 * Lets Android rebuild DlockPwdInfo objects and arrays from a Parcel through the protected
	 * constructor.
	 */
	public static final Parcelable.Creator<DlockPwdInfo> CREATOR = new Parcelable.Creator<DlockPwdInfo>() {
		@Override
		public DlockPwdInfo createFromParcel(Parcel source) {
			return new DlockPwdInfo(source);
		}

		@Override
		public DlockPwdInfo[] newArray(int size) {
			return new DlockPwdInfo[size];
		}
	};
}
