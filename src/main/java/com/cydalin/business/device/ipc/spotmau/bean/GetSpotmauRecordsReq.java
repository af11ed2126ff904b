/*
 * Builds a paged query for recorded videos on a device. Each constructor that sets fields turns
 * the given millisecond time into an hour-precision string, picks the video type codes, and sets
 * the page and page size. When no type is given it asks for both normal and alarm video, and when
 * no size is given it uses 10 per page. The setters let a caller adjust the query after
 * construction, and setDatetime goes through the same formatting. newResPayload ties the query to
 * GetSpotmauRecordsRes.
 */
package com.cydalin.business.device.ipc.spotmau.bean;

import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.business.device.ipc.bean.GetIPCRecordsReq;
import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Description：Spotmau录像查询请求(Ubox)
 */
public class GetSpotmauRecordsReq extends ReqPayload implements GetIPCRecordsReq {
    public static final int DEFAULT_PAGE_COUNT = 10;

    /**
     * Only year, month, day and hour digits are kept, so minutes and seconds are dropped and any
     * two times within the same hour give the same query.
     */
    private String datetime; // 事件发生时间 yyyyMMddHH
    private int[] type; // 录像类型
    private int page; // 当前页
    private int count; // 每页记录数

    public GetSpotmauRecordsReq(long dateTime, int[] type, int page, int count) {
        this.datetime = formatDateTime(dateTime);
        this.type = type;
        this.page = page;
        this.count = count;
    }

    public GetSpotmauRecordsReq(long dateTime, int page) {
        this.datetime = formatDateTime(dateTime);
        // Without a type argument the query asks for both normal and alarm recordings.
        this.type = new int[]{IPCFileType.NormalVideo.code, IPCFileType.AlarmVideo.code};
        this.page = page;
        this.count = DEFAULT_PAGE_COUNT;
    }

    public GetSpotmauRecordsReq(long dateTime, int page, int count) {
        this.datetime = formatDateTime(dateTime);
        this.type = new int[]{IPCFileType.NormalVideo.code, IPCFileType.AlarmVideo.code};
        this.page = page;
        this.count = count;
    }

    public GetSpotmauRecordsReq(long dateTime, IPCFileType type, int page) {
        this(dateTime, new int[]{type.code}, page, DEFAULT_PAGE_COUNT);
    }

    public GetSpotmauRecordsReq(long dateTime, IPCFileType type, int page, int count) {

    }

    public GetSpotmauRecordsReq(IPCFileType type, int page) {
        // Uses the current time plus 3,600,000 ms (60 * 60 * 1000, one hour), so the stored hour
        // string is the hour after now.
        this(System.currentTimeMillis() + 60 * 60 * 1000, new int[]{type.code}, page, DEFAULT_PAGE_COUNT);
    }

    private String formatDateTime(long dateTime) {
        // A new formatter is built on every call and uses the default time zone and locale. format
        // accepts the long because DateFormat treats any Number as a millisecond timestamp.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
        return format.format(dateTime);
    }

    public int getCount() {
        return count;
    }

    public int getPage() {
        return page;
    }

    public int[] getType() {
        return type;
    }

    @Override
    public ResPayload newResPayload() {
        return new GetSpotmauRecordsRes();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDatetime(long datetime) {
        this.datetime = formatDateTime(datetime);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setType(int[] type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "GetSpotmauRecordsReq{" +
                "datetime='" + datetime + '\'' +
                ", type=" + Arrays.toString(type) +
                ", page=" + page +
                ", count=" + count +
                '}';
    }

    @Override
    public int valid() {
        return 0;
    }
}
