/*
 * Holds one family's details and passes them between Android components as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR
 * connects that constructor to the framework. getFamilyNameWithPhone builds a display label with
 * the middle of the phone number masked. isFamilyHeader compares role case-insensitively with the
 * head role constant.
 */
package com.cydalin.business.family.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FamilyInfo implements Parcelable {
	public static final String ROLE_FAMILY_HEADER = "family_head";
	public int id;
	public String name;
	public String image;
	public String role;
	public int user_id;
	public String desc;
	public String family_header;
	public String phone;

	public FamilyInfo() {
		super();
	}

	/**
	 * Must read the same types in the same order as writeToParcel; adding a field to only one side
	 * shifts every later value.
	 */
	FamilyInfo(Parcel parcel) {
		this.id = parcel.readInt();
		this.name = parcel.readString();
		this.image = parcel.readString();
		this.role = parcel.readString();
		this.user_id = parcel.readInt();
		this.desc = parcel.readString();
		this.family_header = parcel.readString();
		this.phone = parcel.readString();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	public String getFamilyNameWithPhone() {
		// A null name throws here, because the StringBuilder constructor rejects null.
		StringBuilder out = new StringBuilder(this.name);
		String phone = this.phone;
		if (!TextUtils.isEmpty(phone) && phone.length() >= 4) {
			// Keeps the first three and the last four characters, e.g. "12345678901" has end 7, so
			// characters 3 to 6 become "****", giving "123****8901"; for 4 to 7 characters end is
			// 3 and nothing is masked.
			int end = Math.max(3, phone.length() - 4);
			String mask = phone.subSequence(3, end).toString();
			StringBuilder builder = new StringBuilder();
			for (int i = 0, length = mask.length(); i < length; i++) {
				builder.append("*");
			}
			phone = phone.substring(0, 3) + builder.toString() + phone.substring(end);
			// For example, name "Home" gives "Home ( 123****8901 )"; no suffix is added when the
			// phone is empty or shorter than four characters.
			out.append(" ( ").append(phone).append(" )");
		}
		return out.toString();
	}

	public boolean isFamilyHeader() {
		// The constant-first call makes a null role return false.
		return ROLE_FAMILY_HEADER.equalsIgnoreCase(role);
	}

	public void setRole(String role) {
		this.role = role;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FamilyInfo [id=").append(id).append(", name=").append(name).append(", image=").append(image)
				.append(", role=").append(role).append(", user_id=").append(user_id).append(", desc=").append(desc)
				.append(", family_header=").append(family_header).append(", phone=").append(phone).append("]");
		return builder.toString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.id);
		parcel.writeString(this.name);
		parcel.writeString(this.image);
		parcel.writeString(this.role);
		parcel.writeInt(this.user_id);
		parcel.writeString(this.desc);
		parcel.writeString(this.family_header);
		parcel.writeString(this.phone);
	}

	public static final Parcelable.Creator<FamilyInfo> CREATOR = new Parcelable.Creator<FamilyInfo>() {
		@Override
		public FamilyInfo createFromParcel(Parcel source) {
			return new FamilyInfo(source);
		}

		@Override
		public FamilyInfo[] newArray(int size) {
			return new FamilyInfo[size];
		}
	};

}
