/*
 * Mutable media record that implements MediaItem and Android Parcelable, so it can be passed
 * between components inside a Parcel. Its fields are exposed through plain getters and setters.
 * writeToParcel and the Parcel constructor form a pair that must handle the fields in exactly the
 * same order, and CREATOR is the entry point Android uses to rebuild instances. As a MediaItem it
 * returns itself from parseToMediaData, so any code holding a MediaItem can get a MediaData.
 */
package com.cydalin.business.albumplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaData implements MediaItem, Parcelable {

    private String id;
    private String title;
    private int type;
    private String sourceUrl;
    private long size;
    private long createTime;
    private String devId;
    private boolean isDownloadable;
    private boolean isShareable;
    private boolean isDeletable;
    private int storeType;
    private String username;
    private boolean isSignFaceable;
    private String thumbnailUrl;
    private long duration;
    /**
     * Starts at 0 both here and in the no-argument constructor; the Parcel constructor overwrites
     * it with whatever value was written.
     */
    private int dataType = 0;
    private boolean isOutDate;
    private boolean isAllDayable;

    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public int getType() {
        return type;
    }
    public String getSourceUrl() {
        return sourceUrl;
    }
    public long getSize() {
        return size;
    }
    public long getCreateTime() {
        return createTime;
    }
    public String getDevId() {
        return devId;
    }
    public boolean isDownloadable() {
        return isDownloadable;
    }
    public boolean isShareable() {
        return isShareable;
    }
    public boolean isDeletable() {
        return isDeletable;
    }
    public int getStoreType() {
        return storeType;
    }
    public String getUsername() {
        return username;
    }
    public boolean isSignFaceable() {
        return isSignFaceable;
    }
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
    public long getDuration() {
        return duration;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public void setDevId(String devId) {
        this.devId = devId;
    }
    public void setDownloadable(boolean downloadable) {
        isDownloadable = downloadable;
    }
    public void setShareable(boolean shareable) {
        isShareable = shareable;
    }
    public void setDeletable(boolean deletable) {
        isDeletable = deletable;
    }
    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setSignFaceable(boolean signFaceable) {
        isSignFaceable = signFaceable;
    }
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }
    public int getDataType() {
        return dataType;
    }
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
    public boolean isOutDate() {
        return isOutDate;
    }
    public void setOutDate(boolean outDate) {
        isOutDate = outDate;
    }
    public boolean isAllDayable() {
        return isAllDayable;
    }
    public void setAllDayable(boolean allDayable) {
        isAllDayable = allDayable;
    }

    /**
     * Assigning 0 repeats the field initializer, so a new instance built this way has dataType 0
     * and every other field at its Java default.
     */
    public MediaData() {
        dataType = 0;
    }

    /**
     * Returns this very object, not a copy, so changes made through the result also change this
     * instance.
     */
    @Override
    public MediaData parseToMediaData(){
        return this;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes all 18 fields in declaration order, and each boolean becomes one byte: 1 for true, 0
     * for false. A new field must be added here and in the Parcel constructor at the same
     * position. If the positions differ, every later field is read from the wrong place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeString(this.sourceUrl);
        dest.writeLong(this.size);
        dest.writeLong(this.createTime);
        dest.writeString(this.devId);
        dest.writeByte(this.isDownloadable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShareable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDeletable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.storeType);
        dest.writeString(this.username);
        dest.writeByte(this.isSignFaceable ? (byte) 1 : (byte) 0);
        dest.writeString(this.thumbnailUrl);
        dest.writeLong(this.duration);
        dest.writeInt(this.dataType);
        dest.writeByte(this.isOutDate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAllDayable ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them, and any nonzero byte becomes
     * true. For example, isDownloadable written as 1 comes back as true.
     */
    protected MediaData(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.type = in.readInt();
        this.sourceUrl = in.readString();
        this.size = in.readLong();
        this.createTime = in.readLong();
        this.devId = in.readString();
        this.isDownloadable = in.readByte() != 0;
        this.isShareable = in.readByte() != 0;
        this.isDeletable = in.readByte() != 0;
        this.storeType = in.readInt();
        this.username = in.readString();
        this.isSignFaceable = in.readByte() != 0;
        this.thumbnailUrl = in.readString();
        this.duration = in.readLong();
        this.dataType = in.readInt();
        this.isOutDate = in.readByte() != 0;
        this.isAllDayable = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name to rebuild MediaData objects. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel source) {
            return new MediaData(source);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };
}
