/*
 * Carries one family-member invitation: invite id, a user's id, name, phone, avatar, the md5_file
 * value and a status. It can pass between Android components through a Parcel. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, two ints and then five strings,
 * because a Parcel is read back by position.
 */
package com.cydalin.business.family.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家庭成员邀请请求消息
 */
public class FamilyInviteInfo implements Parcelable {

    /**
     * invite_id : 1
     * user_id : 1
     * user_name : demo
     * avatar : xxx.png
     * md5_file : xxx.png
     * status : accept
     */

    public int invite_id;
    public int user_id;
    public String user_name;
    public String phone;
    public String avatar;
    public String md5_file;
    public String status;

    public FamilyInviteInfo(int invite_id, int user_id, String user_name, String phone, String avatar, String md5_file, String status) {
        this.invite_id = invite_id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.phone = phone;
        this.avatar = avatar;
        this.md5_file = md5_file;
        this.status = status;
    }

    /**
     * Reads fields in the order writeToParcel writes them. A new field must be added at the same
     * position in both methods, or every later field is read into the wrong slot.
     */
    protected FamilyInviteInfo(Parcel in) {
        invite_id = in.readInt();
        user_id = in.readInt();
        user_name = in.readString();
        phone = in.readString();
        avatar = in.readString();
        md5_file = in.readString();
        status = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(invite_id);
        dest.writeInt(user_id);
        dest.writeString(user_name);
        dest.writeString(phone);
        dest.writeString(avatar);
        dest.writeString(md5_file);
        dest.writeString(status);
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<FamilyInviteInfo> CREATOR = new Creator<FamilyInviteInfo>() {
        @Override
        public FamilyInviteInfo createFromParcel(Parcel in) {
            return new FamilyInviteInfo(in);
        }

        @Override
        public FamilyInviteInfo[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new FamilyInviteInfo[size];
        }
    };
}
