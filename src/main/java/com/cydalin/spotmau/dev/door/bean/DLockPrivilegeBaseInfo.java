/*
 * Holds the core of one user's permission on a lock: the lock id, the head flag, the name and
 * avatar, a timestamp, and the flags for validity, remote changes and an optional back-locking
 * setting. equals compares these by value, with special rules for the nullable flag and for empty
 * strings. clean restores the defaults of a new instance and clone copies fields. The Parcel
 * methods write and read every field in one fixed order.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 *  用户设备对应的权限基础信息
 */

public class DLockPrivilegeBaseInfo implements Parcelable, Cloneable {
    /**
     * 设备权限中的门锁id
     */
    public int lock_id;
    /**
     * 是否为绑定用户
     */
    public boolean isHead;
    /**
     * 被授权用户的昵称信息
     */
    public String nickname;
    /**
     * 被授权用户的头像信息
     */
    public String avatar;

    /**
     * Left out of equals, so two records that differ only here compare equal.
     */
    public String avatarMd5;
    /**
     * 时间戳信息
     */
    public long cTime;
    /**
     * 该权限是否有效
     */
    public boolean enable = true;
    /**
     * 该用户是否有远程修改此门锁设置的权限
     */
    public boolean remoteLocking = false;
    /**
     * 反锁设置
     */
    public Boolean backLocking = null;

    public DLockPrivilegeBaseInfo() {

    }

    /**
     * Restores the values a new instance starts with, including enable set to true and backLocking
     * set to null.
     */
    public void clean() {
        lock_id = 0;
        isHead = false;
        nickname = null;
        avatar = null;
        cTime = 0;
        enable = true;
        remoteLocking = false;
        backLocking = null;
        avatarMd5 = null;
    }

    /**
     * 此方法如果用于用户是否为同一个, 需要先对比用户id是否一致
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof DLockPrivilegeBaseInfo)) {
            return false;
        }
        boolean result = false;
        if(obj instanceof DLockPrivilegeBaseInfo) {
            DLockPrivilegeBaseInfo info = (DLockPrivilegeBaseInfo)obj;
            // All these scalar fields must match; avatarMd5 is not compared anywhere.
            result = this.lock_id == info.lock_id
                    && this.isHead == info.isHead
                    && this.cTime == info.cTime
                    && this.remoteLocking == info.remoteLocking
                    && this.enable == info.enable;
            // A null backLocking means unset: when both are null this check is skipped, while null
            // against true or false makes the records unequal.
            if(this.backLocking != null
                    || info.backLocking != null ) {
                result = result
                        && this.backLocking != null
                        && this.backLocking.equals(info.backLocking);
            }
            // Null and empty strings count as the same, so a nickname of null matches "", while
            // "x" matches only "x"; avatar below follows the same rule.
            if(TextUtils.isEmpty(this.nickname) && !TextUtils.isEmpty(info.nickname)
                    || !TextUtils.isEmpty(this.nickname) && !this.nickname.equals(info.nickname)) {
                return false;
            }
            if(TextUtils.isEmpty(this.avatar) && !TextUtils.isEmpty(info.avatar)
                    || !TextUtils.isEmpty(this.avatar) && !this.avatar.equals(info.avatar)) {
                return false;
            }
        }
        return result;
    }

    public boolean hasLockId() {
        // A lock id of 0, the default after clean, means no lock is set.
        return lock_id > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lock_id);
        // Each boolean is written as one byte, 1 for true, and read back as true when that byte is
        // nonzero.
        dest.writeByte(this.isHead ? (byte) 1 : (byte) 0);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.avatarMd5);
        dest.writeLong(this.cTime);
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.remoteLocking ? (byte) 1 : (byte) 0);
        // writeValue keeps the null state of backLocking, and readValue restores it in the
        // constructor.
        dest.writeValue(this.backLocking);
    }

    public static final Creator<DLockPrivilegeBaseInfo> CREATOR = new Creator<DLockPrivilegeBaseInfo>() {
        @Override
        public DLockPrivilegeBaseInfo createFromParcel(Parcel source) {
            return new DLockPrivilegeBaseInfo(source);
        }

        @Override
        public DLockPrivilegeBaseInfo[] newArray(int size) {
            return new DLockPrivilegeBaseInfo[size];
        }
    };

    @Override
    public DLockPrivilegeBaseInfo clone() {
        DLockPrivilegeBaseInfo basePriInfo;
        try {
            // Field-by-field copy; every field is a primitive, a boxed Boolean or a String, all
            // immutable, so the copy does not share mutable state.
            basePriInfo = (DLockPrivilegeBaseInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            basePriInfo = new DLockPrivilegeBaseInfo();
        }
        return basePriInfo;
    }

    protected DLockPrivilegeBaseInfo(Parcel in) {
        this.lock_id = in.readInt();
        this.isHead = in.readByte() != 0;
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.avatarMd5 = in.readString();
        this.cTime = in.readLong();
        this.enable = in.readByte() != 0;
        this.remoteLocking = in.readByte() != 0;
        this.backLocking = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}
