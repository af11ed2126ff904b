/*
 * Holds one time window for a lock privilege: begin and end times, an optional use count, a
 * holiday flag, a list of weekdays and a name. equals and hashCode compare the schedule and leave
 * name out. clone gives a copy with its own weekday list. The Parcelable methods write and read
 * the fields in one fixed order so the object can pass between Android components.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DlockPrivilegeTimeInfo implements Cloneable,Parcelable{
	public long begin_time;
	public long end_time;
	public Integer count = null;
	public boolean skip_holiday_valid = false;	
	public ArrayList<Integer> week_valid; 
	public String name;
	
	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof DlockPrivilegeTimeInfo)) {
			return false;
		}
		DlockPrivilegeTimeInfo info = (DlockPrivilegeTimeInfo)o;
		if(begin_time != info.begin_time || end_time != info.end_time || skip_holiday_valid != info.skip_holiday_valid) {
			return false;
		}
		if(count == null && info.count != null || 
				(count != null && !count.equals(info.count))) {
			return false;
		}
		// A null list and an empty list count as the same "no weekdays" state, so an unparceled
		// copy, whose list is never null, still equals an object whose list was null.
		boolean emptyWeek1 = week_valid == null || week_valid.isEmpty();
		boolean emptyWeek2 = info.week_valid == null || info.week_valid.isEmpty();
		if(emptyWeek1 && emptyWeek2) {
			return true;
		}
		if(emptyWeek1 || emptyWeek2) {
			return false;
		}
		if(week_valid.size() != info.week_valid.size()) {
			return false;
		}
		// Once the sizes match, each day of this list must appear in the other, so order is
		// ignored; for example [1,3,5] equals [5,1,3].
		for(Integer day : week_valid) {
			if(!info.week_valid.contains(day)) {
				return false;
			}
		}
		return true;
  	}
	
	
	
	
	@Override
	public int hashCode() {
		// Folds each 64-bit time into an int by XORing its high and low halves. For example, begin
		// 1, end 2, null count, false flag and no weekdays give 1, then 33, 1023, 31713 and
		// 983103.
		int result = (int) (begin_time ^ (begin_time >>> 32));
		result = 31 * result + (int) (end_time ^ (end_time >>> 32));
		result = 31 * result + (count != null ? count.hashCode() : 0);
		result = 31 * result + (skip_holiday_valid ? 1 : 0);
		// equals() ignores weekday order and treats null as empty, so only the list size is hashed.
		result = 31 * result + (week_valid != null ? week_valid.size() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DlockPrivilegeTimeInfo{" +
				"begin_time=" + begin_time +
				", end_time=" + end_time +
				", count=" + count +
				", skip_holiday_valid=" + skip_holiday_valid +
				", week_valid=" + week_valid +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.begin_time);
		dest.writeLong(this.end_time);
		// writeValue records a null as well as a number, so a missing count comes back as null
		// rather than 0.
		dest.writeValue(this.count);
		dest.writeByte(this.skip_holiday_valid ? (byte) 1 : (byte) 0);
		// The Parcel constructor must read fields in exactly this order, so adding or moving a
		// field means changing both methods together.
		dest.writeList(this.week_valid);
		dest.writeString(this.name);
	}

	public DlockPrivilegeTimeInfo(){}

	@Override
	public DlockPrivilegeTimeInfo clone() {
		DlockPrivilegeTimeInfo timeInfo = new DlockPrivilegeTimeInfo();
		timeInfo.begin_time = this.begin_time;
		timeInfo.end_time = this.end_time;
		timeInfo.count = this.count;
		timeInfo.skip_holiday_valid = this.skip_holiday_valid;
		timeInfo.name = this.name;

		// Copies the weekdays into a new ArrayList so that editing the clone's days leaves this
		// object's list untouched; the Integer elements are immutable and can be shared.
		if (this.week_valid != null) {
			timeInfo.week_valid = new ArrayList<>(this.week_valid.size());
			timeInfo.week_valid.addAll(this.week_valid);
		}
		return timeInfo;
	}

	protected DlockPrivilegeTimeInfo(Parcel in) {
		this.begin_time = in.readLong();
		this.end_time = in.readLong();
		this.count = (Integer) in.readValue(Integer.class.getClassLoader());
		this.skip_holiday_valid = in.readByte() != 0;
		// The list is always created here, so week_valid is non-null after unparceling, whatever
		// was written.
		this.week_valid = new ArrayList<Integer>();
		in.readList(this.week_valid, Integer.class.getClassLoader());
		this.name = in.readString();
	}

	public static final Creator<DlockPrivilegeTimeInfo> CREATOR = new Creator<DlockPrivilegeTimeInfo>() {
		@Override
		public DlockPrivilegeTimeInfo createFromParcel(Parcel source) {
			return new DlockPrivilegeTimeInfo(source);
		}

		@Override
		public DlockPrivilegeTimeInfo[] newArray(int size) {
			return new DlockPrivilegeTimeInfo[size];
		}
	};
}
