/*
 * Holds one time window for lock message reminders, as begin and end time strings plus a flag for
 * skipping holidays. By default the window covers a whole day, from 00:00:00 to 23:59:59 at offset
 * +08:00. The Parcel pair moves the three fields in their declaration order.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备消息提醒生效时间范围
 */
public class DlockMessageTimeInfo implements Parcelable {
    /**
     * 范围开始时间点
     */
    public String begin_time = "00:00:00+08:00";
    /**
     * 范围结束时间点
     */
    public String end_time = "23:59:59+08:00";
    /**
     * 是否跳过节假日
     */
    public boolean skip_holidays = false;

    public DlockMessageTimeInfo() {

    }

    @Override
    public String toString() {
        return "DlockMessageTimeInfo{" +
                "begin_time='" + begin_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", skip_holidays=" + skip_holidays +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The times are written as raw strings, so nothing here checks their format; the flag is
        // written as one byte, 1 for true.
        dest.writeString(this.begin_time);
        dest.writeString(this.end_time);
        dest.writeByte(this.skip_holidays ? (byte) 1 : (byte) 0);
    }

    protected DlockMessageTimeInfo(Parcel in) {
        this.begin_time = in.readString();
        this.end_time = in.readString();
        this.skip_holidays = in.readByte() != 0;
    }

    public static final Creator<DlockMessageTimeInfo> CREATOR = new Creator<DlockMessageTimeInfo>() {
        @Override
        public DlockMessageTimeInfo createFromParcel(Parcel source) {
            return new DlockMessageTimeInfo(source);
        }

        @Override
        public DlockMessageTimeInfo[] newArray(int size) {
            return new DlockMessageTimeInfo[size];
        }
    };
}
