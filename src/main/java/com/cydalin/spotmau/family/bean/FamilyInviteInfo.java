/*
 * An invitation entry holding the invite id, the invited user, their contact details, avatar data
 * and status. It can be passed as a Parcelable. writeToParcel and the protected Parcel constructor
 * both handle all eight fields, two ints first and then six strings, and each must mirror the
 * other's order.
 */
package com.cydalin.spotmau.family.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyInviteInfo implements Parcelable{
    public int invite_id;
    public int user_id;
    public String user_name;
    public String phone;
    public String avatar;
    public String md5_file;
    public String status;
    public String email;

    /**
     * Sets every field directly from the arguments; no value is checked or defaulted.
     */
    public FamilyInviteInfo(int invite_id, int user_id, String user_name, String phone, String avatar, String md5_file, String status, String email) {
        this.invite_id = invite_id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.phone = phone;
        this.avatar = avatar;
        this.md5_file = md5_file;
        this.status = status;
        this.email = email;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("FamilyInviteInfo{");
        sb.append("invite_id=").append(invite_id);
        sb.append(", user_id=").append(user_id);
        sb.append(", user_name='").append(user_name).append('\'');
        sb.append(", phone='").append(phone).append('\'');
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append(", md5_file='").append(md5_file).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", email='").append(email).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format read by the protected constructor. Reordering one
     * side alone shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(invite_id);
        dest.writeInt(user_id);
        dest.writeString(user_name);
        dest.writeString(phone);
        dest.writeString(avatar);
        dest.writeString(md5_file);
        dest.writeString(status);
        dest.writeString(email);
    }

    /**
     * Reads back in write order: invite_id, user_id, then the six strings.
     */
    protected FamilyInviteInfo(Parcel in) {
        invite_id = in.readInt();
        user_id = in.readInt();
        user_name = in.readString();
        phone = in.readString();
        avatar = in.readString();
        md5_file = in.readString();
        status = in.readString();
        email = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild FamilyInviteInfo objects and arrays from a
     * Parcel.
     */
    public static final Creator<FamilyInviteInfo> CREATOR = new Creator<FamilyInviteInfo>() {
        @Override
        public FamilyInviteInfo createFromParcel(Parcel in) {
            return new FamilyInviteInfo(in);
        }

        @Override
        public FamilyInviteInfo[] newArray(int size) {
            return new FamilyInviteInfo[size];
        }
    };
}
