/*
 * Holds one invitation of a temporary user on a lock: a status string, the invitee's name, phone,
 * email and avatar, and the invite and user ids. A new or cleaned instance has status STATUS_NEW
 * and both ids at 0. hasTemp decides whether an invitee is present and clone copies the fields.
 * writeToParcel and the Parcel constructor share one field order, which differs from the
 * declaration order.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 *  临时用户信息
 */

public class DLockTempInfo implements Cloneable, Parcelable {
    /**
     * The allowed values of temp_status; a new instance and clean both use STATUS_NEW.
     */
    public static final String STATUS_NEW = "new";
    public static final String STATUS_APPROVE = "approve";
    public static final String STATUS_REJECT = "reject";
    public static final String STATUS_CANCEL = "cancel";
    /**
     * 临时用户邀请状态
     */
    public String temp_status = STATUS_NEW;
    /**
     * 该设备临时用户姓名
     */
    public String temp_name;
    /**
     * 该临时用户绑定的手机号
     */
    public String temp_phone;
    /**
     * 该临时用户绑定的邮箱
     */
    public String temp_email;
    /**
     * 该临时用户头像
     */
    public String temp_avatar;

    public  String temp_avatarMd5;
    /**
     * 邀请ID
     */
    public int invite_id;
    /**
     * 该临时用户id
     */
    public int temp_id;

    public DLockTempInfo() {

    }

    public void clean() {
        temp_status = STATUS_NEW;
        temp_name = null;
        temp_phone = null;
        temp_email = null;
        temp_avatar = null;
        temp_avatarMd5 = null;
        temp_id = 0;
        invite_id = 0;
    }

    public boolean hasTemp() {
        // An invitee counts as present if either temp_id is positive or the phone is non-empty, so
        // a record that carries only a phone number passes.
        return temp_id > 0 || !TextUtils.isEmpty(temp_phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.temp_status);
        dest.writeString(this.temp_name);
        dest.writeString(this.temp_phone);
        dest.writeString(this.temp_email);
        dest.writeString(this.temp_avatar);
        dest.writeString(this.temp_avatarMd5);
        // temp_id is written before invite_id even though invite_id is declared first, and the
        // constructor reads them in this same order.
        dest.writeInt(this.temp_id);
        dest.writeInt(invite_id);
    }

    @Override
    protected DLockTempInfo clone() {
        try {
            // The fields are ints and immutable Strings, so the shallow copy from Object.clone is
            // enough. The method is protected, which still lets classes in this package such as
            // DLockAdapterInfo call it.
            return (DLockTempInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return new DLockTempInfo();
        }
    }

    protected DLockTempInfo(Parcel in) {
        this.temp_status = in.readString();
        this.temp_name = in.readString();
        this.temp_phone = in.readString();
        this.temp_email = in.readString();
        this.temp_avatar = in.readString();
        this.temp_avatarMd5 = in.readString();
        this.temp_id = in.readInt();
        this.invite_id = in.readInt();
    }

    public static final Creator<DLockTempInfo> CREATOR = new Creator<DLockTempInfo>() {
        @Override
        public DLockTempInfo createFromParcel(Parcel source) {
            return new DLockTempInfo(source);
        }

        @Override
        public DLockTempInfo[] newArray(int size) {
            return new DLockTempInfo[size];
        }
    };
}
