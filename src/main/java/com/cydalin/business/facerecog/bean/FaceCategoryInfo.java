/*
 * Holds a face-library category whose fields have getters only, so its values come only from a
 * Parcel. writeToParcel and the Parcel constructor must handle id, name and icon in the same
 * order, or the fields come back shifted.
 */
package com.cydalin.business.facerecog.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stranger category of the face library (id, name, icon); passed between screens as a Parcelable.
 */
public class FaceCategoryInfo implements Parcelable {
    private int id;
    private String name;
    private String icon;

    /**
     * Leaves id at 0 and name and icon null, with no setter to change them.
     */
    public FaceCategoryInfo() {
    }

    /**
     * Reads in the order writeToParcel writes: int id first, then name, then icon.
     */
    protected FaceCategoryInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        icon = in.readString();
    }

    public static final Creator<FaceCategoryInfo> CREATOR = new Creator<FaceCategoryInfo>() {
        @Override
        public FaceCategoryInfo createFromParcel(Parcel in) {
            return new FaceCategoryInfo(in);
        }

        @Override
        public FaceCategoryInfo[] newArray(int size) {
            return new FaceCategoryInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(icon);
    }

    @Override
    public String toString() {
        // The icon is left out of the log text.
        return "FaceCategoryInfo{id=" + id + ", name='" + name + "'}";
    }
}
