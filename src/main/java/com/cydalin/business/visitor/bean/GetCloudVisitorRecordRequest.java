/*
 * Request for a page of cloud visitor records: a device and token, a time point with a comparison
 * direction, a limit, and optional filters by event type, face user ids, stranger face and
 * category ids, a time range and a cloud-only flag. newResPayload gives a new
 * GetCloudVisitorRecordRes to receive the reply.
 */
package com.cydalin.business.visitor.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

import java.util.List;

/**
 * 云端横幅请求
 */
public class GetCloudVisitorRecordRequest extends JsonRequest {

    /**
     * compare is a plain string; these two constants are the values this class provides for it.
     */
    public static final String OLD = "old";
    public static final String NEW = "new";

    public String device_id;
    public String user_token;
    public String time_point;
    public String compare;
    /**
     * The boxed Integer fields and the lists can stay null, which is different from 0 or an empty
     * list.
     */
    public Integer limit;
    public List<Integer> types; //1-移动侦测，2-逗留告警，3-门铃，4-场景抓拍，5-手动抓拍，6-生物测定，7-留言信息",
    public java.util.List<Integer> face_user_ids;
    public java.util.List<Integer> stranger_face_ids;
    public List<Integer> stranger_category_ids;
    public String start_time; // 对应查询时间段，开始的时间戳
    public String end_time; // 对应查询时间段，结束的时间戳
    // 0/非0，非0表示只查看云端的
    public Integer only_cloud;

    @Override
    public JsonPayload2 newResPayload() {
        return new GetCloudVisitorRecordRes();
    }

    @Override
    public String toString() {
        return "GetCloudVisitorRecordReq{" +
                "device_id='" + device_id + '\'' +
                ", user_token='" + user_token + '\'' +
                ", time_point='" + time_point + '\'' +
                ", compare='" + compare + '\'' +
                ", limit=" + limit +
                ", types=" + types +
                ", face_user_ids=" + face_user_ids +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", only_cloud=" + only_cloud +
                '}';
    }
}
