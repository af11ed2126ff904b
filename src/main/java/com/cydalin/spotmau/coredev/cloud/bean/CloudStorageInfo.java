/*
 * Data holder for one device's cloud storage service, with public fields and no logic. The two
 * constants are the service type strings for type, and the start and end times stay strings here.
 */
package com.cydalin.spotmau.coredev.cloud.bean;

public class CloudStorageInfo {
    /**
     * 服务类型 - 普通服务
     */
    public static final String CLOUD_STORE_TYPE_NORMAL = "normal";
    /**
     * 服务类型 - VIP服务
     */
    public static final String CLOUD_STORE_TYPE_VIP = "vip";

    /**
     * 状态信息
     */
    public String status;
    /**
     * 服务类型
     */
    public String type;
    /**
     * 设备ID
     */
    public String device_id;
    /**
     * 有效天数
     */
    public int expire_day;
    /**
     * 服务开始时间
     */
    public String start_time;
    /**
     * 服务结束时间
     */
    public String end_time;
    /**
     * event云存储总时长
     */
    public long used;
    /**
     * 刻录时间间隔
     */
    public int period;
}
