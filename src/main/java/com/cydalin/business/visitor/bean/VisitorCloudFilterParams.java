/*
 * Holds visitor filter choices: a group, event types, face user ids, stranger category ids and a
 * start and end time. It is passed between Android components as a Parcelable. writeToParcel
 * writes the group, the three lists and the two times in a fixed order, and the Parcel constructor
 * reads them back in that same order into new ArrayLists. CREATOR calls that constructor.
 */
package com.cydalin.business.visitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 云端横幅来客筛选参数
 */
public class VisitorCloudFilterParams implements Parcelable {

    public int groupType; // 1基友，2陌生人，3逗留异常，4未分组
    public List<Integer> types; //1-移动侦测，2-逗留告警，3-门铃，4-场景抓拍，5-手动抓拍，6-生物测定，7-留言信息",
    public List<Integer> faceUserIds; // 人脸id
    public List<Integer> strangerCategoryIds; //"this field is optional
    public long startTime;
    public long endTime;

    public VisitorCloudFilterParams() {
    }

    @Override
    public String toString() {
        return "VisitorCloudFilterParams{" +
                "groupType=" + groupType +
                ", types=" + types +
                ", faceUserIds=" + faceUserIds +
                ", strangerCategoryIds=" + strangerCategoryIds +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.groupType);
        // A null list is written as a null marker, and readList then adds nothing, so the field
        // comes back as an empty list rather than null.
        dest.writeList(this.types);
        dest.writeList(this.faceUserIds);
        dest.writeList(this.strangerCategoryIds);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    protected VisitorCloudFilterParams(Parcel in) {
        this.groupType = in.readInt();
        // Each list is created before readList because readList appends into an existing list and
        // does not return one.
        this.types = new ArrayList<>();
        // The boot class loader of Integer is enough, since the lists hold only boxed Integer
        // values.
        in.readList(this.types, Integer.class.getClassLoader());
        this.faceUserIds = new ArrayList<>();
        in.readList(this.faceUserIds, Integer.class.getClassLoader());
        this.strangerCategoryIds = new ArrayList<>();
        in.readList(this.strangerCategoryIds, Integer.class.getClassLoader());
        // The times come after the three lists on both sides, so adding a field means changing
        // writeToParcel and this constructor at the same position.
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    public static final Parcelable.Creator<VisitorCloudFilterParams> CREATOR = new Parcelable.Creator<VisitorCloudFilterParams>() {
        @Override
        public VisitorCloudFilterParams createFromParcel(Parcel source) {
            return new VisitorCloudFilterParams(source);
        }

        @Override
        public VisitorCloudFilterParams[] newArray(int size) {
            return new VisitorCloudFilterParams[size];
        }
    };
}
