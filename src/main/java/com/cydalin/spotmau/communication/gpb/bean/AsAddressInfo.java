/*
 * Serializable value object for a server address: ip, port, a creation time and a validity flag in
 * public mutable fields, with a toString for logs.
 */
package com.cydalin.spotmau.communication.gpb.bean;

import java.io.Serializable;

/**
 * AS服务器地址信息
 */
public class AsAddressInfo implements Serializable {
    public String ip;
    public int port;
    public long createTime;
    public boolean isValid; // 有效性

    /**
     * Leaves ip null, port 0, createTime 0 and isValid false until the fields are assigned
     * directly.
     */
    public AsAddressInfo() {
    }

    public AsAddressInfo(String ip, int port, long createTime, boolean isValid) {
        this.ip = ip;
        this.port = port;
        this.createTime = createTime;
        this.isValid = isValid;
    }

    @Override
    public String toString() {

        final StringBuffer sb = new StringBuffer();
        sb.append("AsAddressInfo{");
        sb.append("ip='").append(ip).append('\'');
        sb.append(", port=").append(port);
        sb.append(", createTime=").append(createTime);
        sb.append(", isValid=").append(isValid);
        sb.append('}');
        return sb.toString();
    }


}
