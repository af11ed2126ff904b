/*
 * Describes one device media entry, either a picture or a video, and carries it between Android
 * components as a Parcelable. It can also convert itself into the MediaData that the album player
 * consumes. The private fields are set through the constructor or setters. The public id,
 * snapshot, duration and mTime fields are filled directly by callers. All nine values travel
 * through the Parcel in one fixed order. parseToMediaData derives the player type, the thumbnail,
 * the storage flag, the byte size and the delete permission from these fields.
 */
package com.cydalin.ui.ipc.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.business.albumplayer.bean.MediaItem;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.family.storage.FamilyStorage;

public class IPCAlbumEntry implements Parcelable,MediaItem {
    //0-图片，1-真实视频,2-多媒体在线视频,3-访客录像,4-访客留影,5-情景录像,6-情景抓拍
    public static final int TYPE_PICTURE = 0;
    public static final int TYPE_LOCAL_VIDEO = 1;
    public static final int TYPE_REMOTE_VIDEO = 2;
    public static final int TYPE_VISITOR_VIDEO = 3;
    public static final int TYPE_VISITOR_PIC = 4;
    public static final int TYPE_SCENE_VIDEO = 5;
    public static final int TYPE_SCENE_PIC = 6;

    private String title;
    private int type;
    private String url;
    private int storageLocationType;
    /**
     * Kept 1024 times smaller than the size MediaData receives. For example, a value of 300
     * becomes 307200 in parseToMediaData.
     */
    private long fileSize;

    //绑定其他字段这里备份
    public int id;
    public String snapshot;
    public long duration;
    public long mTime;
    public IPCAlbumEntry() {
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getStorageLocationType() {
        return storageLocationType;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }


    @Override
    public MediaData parseToMediaData() {
        MediaData mediaData = new MediaData();
        // The url serves as both the MediaData id and its source URL, so two entries with the same
        // url give the same id.
        mediaData.setId(getUrl());
        mediaData.setCreateTime(mTime);
        mediaData.setTitle(getTitle());
        // Only codes 2 and 5 become MediaData type 3 with a thumbnail from IPCPlayer.getThumbFile.
        // Every other code, including 1 and 3, becomes type 2 and gets no thumbnail.
        if (getType() == TYPE_REMOTE_VIDEO || getType() == TYPE_SCENE_VIDEO) {
            mediaData.setType(3);
            mediaData.setThumbnailUrl(IPCPlayer.getThumbFile(getUrl()));
        } else {
            mediaData.setType(2);
        }
        mediaData.setSourceUrl(getUrl());

        // The isEmpty check runs first so that contains is never called on a null url. The store
        // type is 1 only when the url contains "/sdcard0"; null, empty or any other url gives 0.
        if (TextUtils.isEmpty(getUrl()) || !getUrl().contains("/sdcard0")) {
            mediaData.setStoreType(0);
        } else {
            mediaData.setStoreType(1);
        }
        mediaData.setSize(fileSize * 1024);
        mediaData.setDuration(duration);
        // Whether the player may delete this item is decided by FamilyStorage.isFamilyHead() at
        // the moment of conversion, not stored in the entry.
        mediaData.setDeletable(FamilyStorage.isFamilyHead());
        return mediaData;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setStorageLocationType(final int storageLocationType) {
        this.storageLocationType = storageLocationType;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "IPCAlbumEntry{" +
                "title='" + title + '\'' +
                ", type=" + type +
                ", url='" + url + '\'' +
                ", storageLocationType=" + storageLocationType +
                ", fileSize=" + fileSize +
                '}';
    }

    public IPCAlbumEntry(final String title, final int type, final String url, final int storageLocationType,
            final long fileSize) {
        this.title = title;
        this.type = type;
        this.url = url;
        this.storageLocationType = storageLocationType;
        this.fileSize = fileSize;
    }

    /**
     * The reads must follow writeToParcel field for field and type for type. Inserting a field in
     * only one of the two shifts every later value.
     */
    protected IPCAlbumEntry(Parcel in) {
        title = in.readString();
        type = in.readInt();
        url = in.readString();
        storageLocationType = in.readInt();
        fileSize = in.readLong();
        id = in.readInt();
        snapshot = in.readString();
        duration = in.readLong();
        mTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeInt(storageLocationType);
        dest.writeLong(fileSize);
        dest.writeInt(id);
        dest.writeString(snapshot);
        dest.writeLong(duration);
        dest.writeLong(mTime);
    }

    /**
     * Android looks up this static CREATOR to rebuild entries and arrays of entries from a Parcel.
     * It delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<IPCAlbumEntry> CREATOR = new Parcelable.Creator<IPCAlbumEntry>() {
        @Override
        public IPCAlbumEntry createFromParcel(Parcel in) {
            return new IPCAlbumEntry(in);
        }

        @Override
        public IPCAlbumEntry[] newArray(int size) {
            return new IPCAlbumEntry[size];
        }
    };
}
