/*
 * One MDB record entry, as listed by GetMdbRecordsRes, holding stream and thumbnail URLs, capture
 * time, duration and size on top of BaseRecordInfo.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.spotmau.dev.ipc.listener.BaseRecordInfo;

public class MdbRecordInfo extends BaseRecordInfo {

    /** RTSP 取视频的 url */
    public String path;

    public long capt_time;

    /** 视频时长 */
    public long duration = -1;

    /** 缩略图的rtsp url */
    public String thumb;

    /** 视频文件大小 */
    public int size = 0;

    /**
     * Returns the raw value, which is -1 if duration was never set.
     */
    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        // The type printed here comes from BaseRecordInfo.
        return "MdbRecordInfo{" +
                "path='" + path + '\'' +
                ", type=" + type +
                ", capt_time=" + capt_time +
                ", duration=" + duration +
                ", thumb='" + thumb + '\'' +
                ", size=" + size +
                '}';
    }
}
