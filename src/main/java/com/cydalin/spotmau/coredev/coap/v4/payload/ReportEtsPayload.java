/*
 * One device event. V4Codec.processEventNotify fills it from the first element of an event array
 * and rejects it when tid is null.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

import java.util.Map;

/**
 * event in v4 request payload
 */
public class ReportEtsPayload extends JsonRequest2 {
    public String opr;
    public int dsn;
    public String tid; // 指令id
    public long tm; // 13位时间戳
    public int ott; // 指令类型
    public Map<String, Object> req; // 指令具体内容
    public Map<String, Object> adt; // 额外信息 默认null

    public ReportEtsPayload() {
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public String toString() {
        // The label printed is ReportEtsReqPayload rather than the class name, and rawData is left
        // out of the output.
        return "ReportEtsReqPayload{" +
                "dsn=" + dsn +
                ", opr='" + opr + '\'' +
                ", tid='" + tid + '\'' +
                ", tm=" + tm +
                ", ott=" + ott +
                ", req=" + req +
                ", adt=" + adt +
                '}';
    }
}
