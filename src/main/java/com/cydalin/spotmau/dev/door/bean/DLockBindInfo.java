/*
 * Holds the id, name, phone, email and avatar of the user bound to a lock permission. hasBind
 * reports a binding only for a positive id, and clean returns every field to its unset value.
 * clone makes a field-by-field copy. The Parcel constructor reads the fields in the exact order
 * writeToParcel writes them.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  绑定用户信息
 */

public class DLockBindInfo implements Parcelable, Cloneable {
    /**
     * 绑定用户id
     */
    public int bind_id;
    /**
     * 绑定用户名称
     */
    public String bind_name;
    /**
     * 绑定用户手机号
     */
    public String bind_phone;
    /**
     * 绑定用户邮箱地址
     */
    public String bind_email;
    /**
     * 绑定用户头像
     */
    public String bind_avatar;

    public String bind_avatarMd5;

    public DLockBindInfo() {
    }

    public void clean() {
        bind_id = 0;
        bind_name = null;
        bind_phone = null;
        bind_email = null;
        bind_avatar = null;
        bind_avatarMd5 = null;
    }

    public boolean hasBind() {
        // An id of 0, as left by clean or a new instance, or any negative id, means no user is
        // bound.
        return bind_id > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel stores no field names, so this order must match the reading constructor exactly.
        dest.writeInt(this.bind_id);
        dest.writeString(this.bind_name);
        dest.writeString(this.bind_phone);
        dest.writeString(this.bind_email);
        dest.writeString(this.bind_avatar);
        dest.writeString(this.bind_avatarMd5);
    }

    protected DLockBindInfo(Parcel in) {
        this.bind_id = in.readInt();
        this.bind_name = in.readString();
        this.bind_phone = in.readString();
        this.bind_email = in.readString();
        this.bind_avatar = in.readString();
        this.bind_avatarMd5 = in.readString();
    }

    public static final Creator<DLockBindInfo> CREATOR = new Creator<DLockBindInfo>() {
        @Override
        public DLockBindInfo createFromParcel(Parcel source) {
            return new DLockBindInfo(source);
        }

        @Override
        public DLockBindInfo[] newArray(int size) {
            return new DLockBindInfo[size];
        }
    };

    @Override
    public DLockBindInfo clone() {
        DLockBindInfo bindInfo;
        try {
            // Object.clone copies every field, and the String fields are immutable, so sharing
            // them is enough. The class implements Cloneable, so the catch branch and its blank
            // fallback are not reached.
            bindInfo = (DLockBindInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            bindInfo = new DLockBindInfo();
        }
        return bindInfo;
    }
}
