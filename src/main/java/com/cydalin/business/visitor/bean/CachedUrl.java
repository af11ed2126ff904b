/*
 * Holds a URL with a local path and a creation time in milliseconds, and treats the entry as
 * expired once more than an hour has passed since that time.
 */
package com.cydalin.business.visitor.bean;

public class CachedUrl {

    private String url;

    private String path;

    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    private final static long MAX_EXPIRES = 60 * 60 * 1000;

    /**
     * MAX_EXPIRES is 3,600,000 ms, and a createTime left at 0 makes the entry expired at once.
     */
    public boolean isExpires() {
        return System.currentTimeMillis() - createTime > MAX_EXPIRES;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
