/*
 * Carries one visitor event as plain public fields, turns it into a MediaData for the album
 * player, and can be passed between Android components as a Parcelable. getShowTitle builds a
 * display title from a string-array resource, picking one entry by event type and then adding one
 * by media type. parseToMediaData uses that title together with the URL, time, size and duration
 * fields. Equality and hashing depend only on id. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, and CREATOR rebuilds records through that constructor.
 */
package com.cydalin.business.visitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.business.albumplayer.bean.MediaItem;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.core.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;

import java.util.Date;

public class CloudVisitorRecord implements Parcelable, MediaItem {

    /**
     * Values for media_type; getShowTitle and parseToMediaData test only IMAGE and BOTH, so NONE
     * takes their fallback paths.
     */
    public static final int MEDIA_TYPE_NONE = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_BOTH = 2;

    /**
     * Values for type; getShowTitle maps types 1 to 7 onto entries 0 to 6 of the title array.
     */
    public static final int TYPE_MOTION_DETECT = 1;
    public static final int TYPE_STAY_ALARM = 2;
    public static final int TYPE_RING = 3;
    public static final int TYPE_SCENE_CAPT = 4;
    public static final int TYPE_MANUAL_CAPT = 5;
    public static final int TYPE_BIO_ASSAY = 6;
    public static final int TYPE_LEAVE_MSG = 7;

    public static final int STORE_TYPE_NORMAL = 1;
    public static final int STORE_TYPE_CLOUD = 2;

    public String id; // id
    public int type; // 1-移动侦测，2-逗留告警，3-门铃，4-场景抓拍，5-手动抓拍，6-生物测定，7-留言信息",
    public String msg; // 描述信息
    public String username; // 主动唤醒的用户或识别门铃的用户
    public int user_id; // 用户id",
    public int store_type;
    public int media_type;// 0：默认 ，1:图片（image字段不为空） ，2：视频（video 字段不为空
    public String image; // 图片url
    public String video; // 视频url
    public String device_image; // 图片url
    public String device_video; // 视频url
    public String ctime; // 时间
    public int cloud_store; // 0 没有云存储 >0有
    public int device_store; // 0 没有本地存储 >0有
    public long time_span; // 时长;
    public long video_size; // 视频大小"

    /**
     * Two records are equal only when both ids are non-null and equal, so a record with a null id
     * is not equal to anything, even itself, and collections cannot find or remove it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CloudVisitorRecord
                && null != ((CloudVisitorRecord) o).id
                && null != this.id
                && ((CloudVisitorRecord) o).id.equals(this.id);
    }

    /**
     * Matches equals, because equal records share one non-null id and so share its hash; a null id
     * hashes to 0.
     */
    @Override
    public int hashCode() {
        return null == id ? 0 : id.hashCode();
    }

    private static final String T_USER_NAME = "%username%";

    /**
     * 获取显示标题
     */
    public String getShowTitle() {
        // The resource array needs at least nine entries: 0 to 6 hold the event names and 7 and 8
        // hold the suffixes for media types 2 and 1.
        String[] typeDescArr = ResourceUtils.getStringArray(R.array.cloud_visitor_record_type);
        // Without the array the title is empty rather than null.
        if (null == typeDescArr) return "";
        StringBuilder title = new StringBuilder();
        // A type outside 1 to 7 adds no name, so type 0 with media_type 1 yields only
        // typeDescArr[8].
        switch (type) {
            case TYPE_MOTION_DETECT:
                title.append(typeDescArr[0]);
                break;
            case TYPE_STAY_ALARM:
                title.append(typeDescArr[1]);
                break;
            case TYPE_RING:
                title.append(typeDescArr[2]);
                break;
            case TYPE_SCENE_CAPT:
                title.append(typeDescArr[3]);
                break;
            case TYPE_MANUAL_CAPT:
                title.append(typeDescArr[4]);
                break;
            case TYPE_BIO_ASSAY:
                title.append(typeDescArr[5]);
                break;
            case TYPE_LEAVE_MSG:
                title.append(typeDescArr[6]);
                break;
        }
        // Any media_type other than 1 or 2 adds no suffix.
        if (MEDIA_TYPE_BOTH == media_type) {
            title.append(typeDescArr[7]);
        } else if (MEDIA_TYPE_IMAGE == media_type) {
            title.append(typeDescArr[8]);
        }
        return title.toString();
    }


    @Override
    public MediaData parseToMediaData() {

        MediaData mediaData = new MediaData();

        mediaData.setId(id);
        // If DateUtils.parse gives null for ctime, the create time is left unset.
        Date date = DateUtils.parse(ctime);
        if (null != date) mediaData.setCreateTime(date.getTime());
        mediaData.setTitle(getShowTitle());
        // Only MEDIA_TYPE_BOTH is handled as video, with image as its thumbnail; every other media
        // type is sent with image as the source, and video is not used.
        if (MEDIA_TYPE_BOTH == media_type) { // 视频
            mediaData.setSourceUrl(video);
            mediaData.setThumbnailUrl(image);
            mediaData.setType(5);
            // Face signing and deletion follow FamilyStorage.isFamilyHead, read again each time
            // this method runs.
            mediaData.setSignFaceable(FamilyStorage.isFamilyHead());
        } else {
            mediaData.setSourceUrl(image);
            mediaData.setType(4);
            mediaData.setSignFaceable(FamilyStorage.isFamilyHead());
        }
        mediaData.setUsername(username);
        mediaData.setSize(video_size);
        mediaData.setDuration(time_span);
        mediaData.setDownloadable(true);
        mediaData.setShareable(true);
        mediaData.setAllDayable(true);
        mediaData.setDeletable(FamilyStorage.isFamilyHead());
        mediaData.setStoreType(3);
        mediaData.setDataType(1);
        return mediaData;
    }

    /**
     * Declaring the Parcel constructor removes the implicit default one, so a no-argument
     * constructor is written out.
     */
    public CloudVisitorRecord() {
    }

    @Override
    public String toString() {
        return "CloudVisitorRecord{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", msg='" + msg + '\'' +
                ", username='" + username + '\'' +
                ", user_id=" + user_id +
                ", store_type=" + store_type +
                ", media_type=" + media_type +
                ", image='" + image + '\'' +
                ", video='" + video + '\'' +
                ", device_image='" + device_image + '\'' +
                ", device_video='" + device_video + '\'' +
                ", ctime='" + ctime + '\'' +
                ", cloud_store=" + cloud_store +
                ", device_store=" + device_store +
                ", time_span=" + time_span +
                ", video_size=" + video_size +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.msg);
        dest.writeString(this.username);
        dest.writeInt(this.user_id);
        dest.writeInt(this.store_type);
        dest.writeInt(this.media_type);
        dest.writeString(this.image);
        dest.writeString(this.video);
        dest.writeString(this.device_image);
        dest.writeString(this.device_video);
        dest.writeString(this.ctime);
        dest.writeInt(this.cloud_store);
        dest.writeInt(this.device_store);
        dest.writeLong(this.time_span);
        dest.writeLong(this.video_size);
    }

    /**
     * Must read in the same order writeToParcel writes; if one read is out of place, every field
     * after it gets a shifted value.
     */
    protected CloudVisitorRecord(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.msg = in.readString();
        this.username = in.readString();
        this.user_id = in.readInt();
        this.store_type = in.readInt();
        this.media_type = in.readInt();
        this.image = in.readString();
        this.video = in.readString();
        this.device_image = in.readString();
        this.device_video = in.readString();
        this.ctime = in.readString();
        this.cloud_store = in.readInt();
        this.device_store = in.readInt();
        this.time_span = in.readLong();
        this.video_size = in.readLong();
    }

    /**
     * The Parcelable contract has Android look up this static field by name when it rebuilds a
     * record from a Parcel.
     */
    public static final Parcelable.Creator<CloudVisitorRecord> CREATOR = new Parcelable.Creator<CloudVisitorRecord>() {
        @Override
        public CloudVisitorRecord createFromParcel(Parcel source) {
            return new CloudVisitorRecord(source);
        }

        @Override
        public CloudVisitorRecord[] newArray(int size) {
            return new CloudVisitorRecord[size];
        }
    };
}
