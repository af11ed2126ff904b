/*
 * Bundles one user's complete lock permission record from five part objects, so it can be passed
 * between Android components as a Parcelable and copied. The parts are the base privilege, the
 * bound user, the validity period, the temporary invite and the allowed unlock methods. Each part
 * starts as a new empty instance. writeToParcel and the Parcel constructor handle the parts in one
 * fixed order, and clone builds a separate copy by cloning every part.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 此类提供仅一个用户的设备权限信息
 */

public class DLockAdapterInfo implements Parcelable, Cloneable {
    /**
     * 权限设备、用户基础信息
     */
    public DLockPrivilegeBaseInfo base = new DLockPrivilegeBaseInfo();
    /**
     * 绑定用户信息
     */
    public DLockBindInfo bind = new DLockBindInfo();
    /**
     * 权限有效时段信息
     */
    public DLockAuthTimeInfo time = new DLockAuthTimeInfo();
    /**
     * 临时用户邀请信息
     */
    public DLockTempInfo temp = new DLockTempInfo();
    /**
     * 设置此用户允许的开锁方式
     */
    public DLockUnlockMethodInfo unlockMethod = new DLockUnlockMethodInfo();

    public DLockAdapterInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each part's class name ahead of its data so readParcelable can
        // rebuild it, and these five writes must stay in the same order as the five reads in the
        // Parcel constructor.
        dest.writeParcelable(this.base, flags);
        dest.writeParcelable(this.bind, flags);
        dest.writeParcelable(this.time, flags);
        dest.writeParcelable(this.temp, flags);
        dest.writeParcelable(this.unlockMethod, flags);
    }

    @Override
    public DLockAdapterInfo clone() {
        // Calls each part's own clone, so changes to the copy's parts do not reach this record;
        // the parts that hold lists put the copy into new lists.
        DLockAdapterInfo info = new DLockAdapterInfo();
        info.base = this.base.clone();
        info.bind = this.bind.clone();
        info.time = this.time.clone();
        info.temp = this.temp.clone();
        info.unlockMethod = this.unlockMethod.clone();
        return info;
    }

    protected DLockAdapterInfo(Parcel in) {
        this.base = in.readParcelable(DLockPrivilegeBaseInfo.class.getClassLoader());
        this.bind = in.readParcelable(DLockBindInfo.class.getClassLoader());
        this.time = in.readParcelable(DLockAuthTimeInfo.class.getClassLoader());
        this.temp = in.readParcelable(DLockTempInfo.class.getClassLoader());
        this.unlockMethod = in.readParcelable(DLockUnlockMethodInfo.class.getClassLoader());
    }

    public static final Creator<DLockAdapterInfo> CREATOR = new Creator<DLockAdapterInfo>() {
        @Override
        public DLockAdapterInfo createFromParcel(Parcel source) {
            return new DLockAdapterInfo(source);
        }

        @Override
        public DLockAdapterInfo[] newArray(int size) {
            return new DLockAdapterInfo[size];
        }
    };
}
