/*
 * Describes when a lock permission is valid, in one of three modes chosen by auth_type: ALWAYS,
 * COUNT or TIME. The other fields count only in some modes. equals reads them mode by mode, clean
 * returns to ALWAYS with nothing else set, and clone copies every time window. writeToParcel and
 * the Parcel constructor move the mode, auth_count and the window list in that order.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 *  权限授权有效时段信息
 */

public class DLockAuthTimeInfo implements Cloneable, Parcelable {

    /**
     * 权限有效类型
     */
    public enum DLockAuthType implements Parcelable {
        /**
         * Each constant's value equals its ordinal (0, 1, 2), and the enum's CREATOR indexes
         * values() by the written value, so renumbering or reordering these would make it return
         * the wrong constant.
         */
        ALWAYS(0),
        COUNT(1),
        TIME(2);

        private int value;

        DLockAuthType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the numeric value, which createFromParcel below turns back into a constant by
            // its position in values().
            dest.writeInt(this.value);
        }

        public static final Creator<DLockAuthType> CREATOR = new Creator<DLockAuthType>() {
            @Override
            public DLockAuthType createFromParcel(Parcel source) {
                return DLockAuthType.values()[source.readInt()];
            }

            @Override
            public DLockAuthType[] newArray(int size) {
                return new DLockAuthType[size];
            }
        };
    }

    /**
     * Starts as ALWAYS; in that mode equals ignores auth_count and auth_timeList.
     */
    public DLockAuthType auth_type = DLockAuthType.ALWAYS;

    /**
     * Nullable; equals compares it in COUNT and TIME modes, and writeValue keeps null across a
     * parcel.
     */
    public Integer auth_count;

    /**
     * Compared element by element only in TIME mode, where a null list matches only another null
     * list and not an empty one.
     */
    public ArrayList<DlockPrivilegeTimeInfo> auth_timeList;

    public DLockAuthTimeInfo() {

    }

    /**
     * Puts the object back into the state of a newly built instance.
     */
    public void clean() {
        auth_type = DLockAuthType.ALWAYS;
        auth_count = null;
        auth_timeList = null;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof DLockAuthTimeInfo)) {
            return false;
        }
        // Comparison goes by mode: first the same auth_type, then for COUNT and TIME the same
        // auth_count, then for TIME the same windows in the same order. For example, two COUNT
        // infos with auth_count 3 and different window lists are equal, but as TIME infos they are
        // not.
        boolean result = false;
        if(obj instanceof  DLockAuthTimeInfo) {
            DLockAuthTimeInfo info = (DLockAuthTimeInfo)obj;
            result = this.auth_type == info.auth_type;
            if(!result) {
                return false;
            }
            if(this.auth_type == DLockAuthType.ALWAYS) {
                return true;
            }
            // True when the counts differ, meaning null against a value or two values that equals
            // rejects; null against null passes.
            result = (this.auth_count == null && info.auth_count != null)
                    || (this.auth_count != null && !this.auth_count.equals(info.auth_count));
            if(result) {
                return false;
            }
            result = true;
            if(this.auth_type == DLockAuthType.TIME) {
                if(this.auth_timeList == null) {
                    return info.auth_timeList == null;
                }
                result = info.auth_timeList != null
                        && info.auth_timeList.size() == this.auth_timeList.size();
                if(!result) {
                    return false;
                }
                // Order matters, so [a, b] and [b, a] are unequal even though they hold the same
                // windows.
                for (int i = 0; i < this.auth_timeList.size(); i++) {
                    if(!(result = this.auth_timeList.get(i).equals(info.auth_timeList.get(i)))) {
                        return false;
                    }
                }
            }

        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal instead of using the enum's own Parcelable, with -1 for a null mode;
        // the constructor reverses this.
        dest.writeInt(this.auth_type == null ? -1 : this.auth_type.ordinal());
        dest.writeValue(this.auth_count);
        dest.writeTypedList(this.auth_timeList);
    }

    @Override
    public DLockAuthTimeInfo clone() {
        DLockAuthTimeInfo info = new DLockAuthTimeInfo();
        info.auth_count = this.auth_count;
        // Maps the mode explicitly, and any other value falls through the default branch to
        // ALWAYS.
        switch (this.auth_type) {
            default:
            case ALWAYS:
                info.auth_type = DLockAuthType.ALWAYS;
                break;
            case COUNT:
                info.auth_type = DLockAuthType.COUNT;
                break;
            case TIME:
                info.auth_type = DLockAuthType.TIME;
                break;
        }
        // Clones each window into a new list so the copy shares no elements with this one; a null
        // list stays null.
        if(auth_timeList != null) {
            info.auth_timeList = new ArrayList<>(auth_timeList.size());
            for (DlockPrivilegeTimeInfo i : auth_timeList) {
                info.auth_timeList.add(i.clone());
            }
        }
        return info;
    }

    protected DLockAuthTimeInfo(Parcel in) {
        int tmpAuth_type = in.readInt();
        // -1 gives back a null auth_type, and any other number indexes values().
        this.auth_type = tmpAuth_type == -1 ? null : DLockAuthType.values()[tmpAuth_type];
        this.auth_count = (Integer) in.readValue(Integer.class.getClassLoader());
        // createTypedArrayList returns null for a list that was written as null, so a missing
        // window list comes back as null.
        this.auth_timeList = in.createTypedArrayList(DlockPrivilegeTimeInfo.CREATOR);
    }

    public static final Creator<DLockAuthTimeInfo> CREATOR = new Creator<DLockAuthTimeInfo>() {
        @Override
        public DLockAuthTimeInfo createFromParcel(Parcel source) {
            return new DLockAuthTimeInfo(source);
        }

        @Override
        public DLockAuthTimeInfo[] newArray(int size) {
            return new DLockAuthTimeInfo[size];
        }
    };
}
