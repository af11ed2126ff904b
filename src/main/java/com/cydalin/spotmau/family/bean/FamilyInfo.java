/*
 * Holds one family and the current user's role in it, and can travel between Android components as
 * a Parcelable. writeToParcel and the private Parcel constructor handle the same nine fields in
 * the same order. scenesuggest_used and mdb_lock_map are not parceled, so a copy rebuilt from a
 * Parcel has them null. getFamilyNameWithPhone builds a display label with the middle digits of
 * the phone masked.
 */
package com.cydalin.spotmau.family.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class FamilyInfo implements Parcelable {
    public int id;
    public String name;
    public String image;
    public String role;
    public int user_id;

    public String desc;
    public String family_header;

    public String phone;
    public String email;

    public List<Integer> scenesuggest_used;
    public List<MdbLockInfo> mdb_lock_map;

    /**
     * isFamilyHeader compares the role against this value ignoring case, so "Family_Head" also
     * matches.
     */
    public static final String ROLE_FAMILY_HEADER = "family_head";

    public void setRole(String role){
        this.role = role;
    }

    /**
     * name must not be null, because the StringBuilder(String) constructor throws
     * NullPointerException on null.
     */
    public String getFamilyNameWithPhone(){
        StringBuilder uname=new StringBuilder(name);
        // Phones shorter than 4 characters add no suffix. Example: "12345678901" (11 chars) gives
        // end = max(3, 7) = 7, masks indexes 3 to 6, and yields "123****8901".
        if(!TextUtils.isEmpty(phone)&&phone.length()>=4){
            // For lengths 4 to 7, end is clamped to 3, so nothing is masked and the phone appears
            // in full. For example, "1234567" stays "1234567".
            int end = Math.max(3, phone.length()-4);
            String hiddenChar = phone.subSequence(3,end).toString();
            StringBuilder hiddenStr=new StringBuilder();
            for(int i=0; i<hiddenChar.length();i++){
                hiddenStr.append("*");
            }
            String phoneStr=phone.substring(0,3)+hiddenStr.toString()+phone.substring(end);
            uname.append(" ( ").append(phoneStr).append(" )");
        }
        return uname.toString();
    }





    /**
     * A null role returns false, since equalsIgnoreCase(null) is false.
     */
    public boolean isFamilyHeader() {
        return ROLE_FAMILY_HEADER.equalsIgnoreCase(this.role);
    }

    @Override
    public String toString() {
        return "FamilyInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", role='" + role + '\'' +
                ", user_id=" + user_id +
                ", desc='" + desc + '\'' +
                ", family_header='" + family_header + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", scenesuggest_used='" + scenesuggest_used + '\'' +
                ", mdb_lock_map=" + mdb_lock_map +
                '\'' +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ints and strings in a fixed order that the private constructor must read back
     * identically. Adding a field means changing both places.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(image);
        parcel.writeString(role);
        parcel.writeInt(user_id);
        parcel.writeString(desc);
        parcel.writeString(family_header);
        parcel.writeString(phone);
        parcel.writeString(email);
    }

    /**
     * Android uses this static CREATOR to rebuild FamilyInfo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<FamilyInfo> CREATOR = new Parcelable.Creator<FamilyInfo>() {

        @Override
        public FamilyInfo createFromParcel(android.os.Parcel in) {
            return new FamilyInfo(in);
        }

        @Override
        public FamilyInfo[] newArray(int size) {
            return new FamilyInfo[size];
        }
    };

    public FamilyInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. The two list fields stay null.
     */
    private FamilyInfo(android.os.Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.image = in.readString();
        this.role = in.readString();
        this.user_id = in.readInt();

        this.desc = in.readString();
        this.family_header = in.readString();

        this.phone = in.readString();
        this.email = in.readString();
    }
}
