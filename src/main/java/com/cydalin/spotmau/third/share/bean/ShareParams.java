/*
 * Carries what one share action needs. Four static factories build it, and each sets the type
 * constant and only the fields that type uses; the other fields stay null. It implements
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order.
 */
package com.cydalin.spotmau.third.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareParams implements Parcelable {
    /**
     * Holds one of the TYPE_ constants. Every factory sets it, and the int default of 0 happens to
     * equal TYPE_WEB_PAGER.
     */
    private int type;
    private String title;
    private String summary;
    private String imageUrl;
    private String targetUrl;
    private String imagePath;
    private String videoPath;

    public static final int TYPE_WEB_PAGER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_TEXT = 3;

    /**
     * Private, so apart from the Parcel constructor, outside code gets instances only through the
     * factories.
     */
    private ShareParams() {

    }

    /**
     * Web page share: imagePath and videoPath stay null.
     */
    public static ShareParams createWebPagerShareParams(String title, String summary, String imageUrl, String targetUrl) {
        ShareParams params = new ShareParams();
        params.setTitle(title);
        params.setSummary(summary);
        params.setImageUrl(imageUrl);
        params.setTargetUrl(targetUrl);
        params.setType(ShareParams.TYPE_WEB_PAGER);
        return params;
    }

    /**
     * Image share from a local path. Both URL fields and videoPath stay null.
     */
    public static ShareParams createImageShareParams(String title, String summary, String imagePath) {
        ShareParams params = new ShareParams();
        params.setImagePath(imagePath);
        params.setTitle(title);
        params.setSummary(summary);
        params.setType(ShareParams.TYPE_IMAGE);
        return params;
    }

    /**
     * Video share tagged TYPE_VIDEO; targetUrl is never set here and stays null.
     */
    public static ShareParams createVideoShareParams(String title, String summary, String videoPath, String imageUrl) {
        ShareParams params = new ShareParams();
        params.setVideoPath(videoPath);
        params.setImagePath(imageUrl);
        params.setTitle(title);
        params.setSummary(summary);
        params.setType(ShareParams.TYPE_VIDEO);
        return params;
    }

    /**
     * Text-only share: every URL and path field stays null.
     */
    public static ShareParams createTextShareParams(String title, String summary) {
        ShareParams params = new ShareParams();
        params.setTitle(title);
        params.setSummary(summary);
        params.setType(ShareParams.TYPE_TEXT);
        return params;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is one int followed by six strings, matching the reads in the Parcel
        // constructor exactly. Any added field must go into both places at the same position.
        // Parcel.writeString accepts null and readString gives it back, so fields the factory left
        // unset arrive as null.
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.imageUrl);
        dest.writeString(this.targetUrl);
        dest.writeString(this.imagePath);
        dest.writeString(this.videoPath);
    }

    protected ShareParams(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.summary = in.readString();
        this.imageUrl = in.readString();
        this.targetUrl = in.readString();
        this.imagePath = in.readString();
        this.videoPath = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel. newArray supplies
     * typed arrays for Parcelable array extras.
     */
    public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {
        @Override
        public ShareParams createFromParcel(Parcel source) {
            return new ShareParams(source);
        }

        @Override
        public ShareParams[] newArray(int size) {
            return new ShareParams[size];
        }
    };
}
