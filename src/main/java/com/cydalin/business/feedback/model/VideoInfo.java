package com.cydalin.business.feedback.model;

/**
 * A feedback video as sent in a message's content (gson JSON): size in bytes, duration in ms,
 * thumbnail path and video path (relative to the server host unless they start with "http").
 */
public class VideoInfo {
    private long size;
    private long time;
    private String thumbnail;
    private String url;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
