/*
 * Holds the ids of the passwords, fingerprints and cards a user may open a lock with, each kind in
 * its own integer list. Any list may be null: isEmpty treats null and empty alike, and clean sets
 * all three to null. clone copies the lists into new ones. The Parcel pair writes and reads the
 * lists in the order password, fingerprint, card.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 *  用户的开锁方式信息
 */

public class DLockUnlockMethodInfo implements Parcelable, Cloneable {
    /**
     * 密码ID列表
     */
    public ArrayList<Integer> pwdList;
    /**
     * 指纹ID列表
     */
    public ArrayList<Integer> fpList;
    /**
     * 卡ID列表
     */
    public ArrayList<Integer> cardList;

    public DLockUnlockMethodInfo() {

    }

    public void clean() {
        pwdList = null;
        fpList = null;
        cardList = null;
    }

    public boolean isEmpty() {
        // True only when all three lists are null or empty; a single id in any list makes it
        // false.
        return (pwdList == null || pwdList.isEmpty())
                && (fpList == null || fpList.isEmpty())
                && (cardList == null || cardList.isEmpty());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList marks a null list with -1, and the constructor reads into new empty lists, so
        // a null list comes back empty, which isEmpty treats the same way.
        dest.writeList(this.pwdList);
        dest.writeList(this.fpList);
        dest.writeList(this.cardList);
    }

    protected DLockUnlockMethodInfo(Parcel in) {
        this.pwdList = new ArrayList<Integer>();
        in.readList(this.pwdList, Integer.class.getClassLoader());
        this.fpList = new ArrayList<Integer>();
        in.readList(this.fpList, Integer.class.getClassLoader());
        this.cardList = new ArrayList<Integer>();
        in.readList(this.cardList, Integer.class.getClassLoader());
    }

    public static final Creator<DLockUnlockMethodInfo> CREATOR = new Creator<DLockUnlockMethodInfo>() {
        @Override
        public DLockUnlockMethodInfo createFromParcel(Parcel source) {
            return new DLockUnlockMethodInfo(source);
        }

        @Override
        public DLockUnlockMethodInfo[] newArray(int size) {
            return new DLockUnlockMethodInfo[size];
        }
    };

    @Override
    public DLockUnlockMethodInfo clone() {
        DLockUnlockMethodInfo info = new DLockUnlockMethodInfo();
        if(this.pwdList != null) {
            // New lists keep later changes to either object's lists from reaching the other, and
            // the Integer elements are immutable, so sharing them is enough.
            info.pwdList = new ArrayList<Integer>(this.pwdList.size());
            info.pwdList.addAll(this.pwdList);
        }
        if(this.fpList != null) {
            info.fpList = new ArrayList<Integer>(this.fpList.size());
            info.fpList.addAll(this.fpList);
        }
        if(this.cardList != null) {
            info.cardList = new ArrayList<Integer>(this.cardList.size());
            info.cardList.addAll(this.cardList);
        }
        return info;
    }
}
