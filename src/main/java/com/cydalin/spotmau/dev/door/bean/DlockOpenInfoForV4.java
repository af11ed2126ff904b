/*
 * Carries the password, privilege, card and fingerprint ids of one unlock entry in device
 * information, plus an encrypted password string. Gson maps the fields from short JSON keys such
 * as pwid and pid. Every id is a nullable Integer, so a key missing from the JSON leaves null, and
 * the Parcel pair keeps that null.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 设备信息中的开锁信息
 */
public class DlockOpenInfoForV4 implements Parcelable {
    /**
     * 新密码ID
     */
    @SerializedName("pwid")
    public Integer pwd_id;
    /**
     * 权限ID
     */
    @SerializedName("pid")
    public Integer privil_id;
    /**
     * 卡ID
     */
    @SerializedName("cid")
    public Integer card_id;
    /**
     * 新指纹ID
     */
    @SerializedName("fid")
    public Integer fp_id;
    /**
     * 加密后的密码ID字符串
     */
    @SerializedName("epw")
    public String encrypt_pwd;

    public DlockOpenInfoForV4() {
    }

    @Override
    public String toString() {
        // encrypt_pwd is not included in this text.
        return "DlockOpenInfoForV4{" +
                "privil_id=" + privil_id +
                ", pwd_id=" + pwd_id +
                ", card_id=" + card_id +
                ", fp_id=" + fp_id +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is privil_id, pwd_id, card_id, fp_id, encrypt_pwd, which differs from
        // the declaration order, and the constructor reads in this same order. writeValue tags
        // each value with its type, so null ids are kept through the round trip.
        dest.writeValue(this.privil_id);
        dest.writeValue(this.pwd_id);
        dest.writeValue(this.card_id);
        dest.writeValue(this.fp_id);
        dest.writeString(this.encrypt_pwd);
    }

    protected DlockOpenInfoForV4(Parcel in) {
        this.privil_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pwd_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.card_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fp_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.encrypt_pwd = in.readString();
    }

    public static final Creator<DlockOpenInfoForV4> CREATOR = new Creator<DlockOpenInfoForV4>() {
        @Override
        public DlockOpenInfoForV4 createFromParcel(Parcel source) {
            return new DlockOpenInfoForV4(source);
        }

        @Override
        public DlockOpenInfoForV4[] newArray(int size) {
            return new DlockOpenInfoForV4[size];
        }
    };
}
