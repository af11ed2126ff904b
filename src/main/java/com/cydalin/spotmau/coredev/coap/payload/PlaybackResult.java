/*
 * Mutable holder of a playback total and its secret key, with getters, setters and a toString.
 */
package com.cydalin.spotmau.coredev.coap.payload;

/**
 * 录像回放展示结果数据
 */

public class PlaybackResult {

    /**
     * 回放条目总数
     */
    private int total;

    /**
     * 密钥对应KEY
     */
    private String secretKey;

    /**
     * Stores both values as given, so a null key stays null.
     */
    public PlaybackResult(int total, String secretKey) {
        this.total = total;
        this.secretKey = secretKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Either value can be replaced after construction, and nothing validates the total.
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ViewVideoPlaybackResult{");
        sb.append("total=").append(total);
        sb.append(", secretKey='").append(secretKey).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
