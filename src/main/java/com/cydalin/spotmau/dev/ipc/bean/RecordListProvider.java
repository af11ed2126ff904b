/*
 * Lets callers read records from different response types as one list of BaseRecordInfo.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.spotmau.dev.ipc.listener.BaseRecordInfo;

import java.util.List;

/**
 * 提供一个记录列表的provider，格式{@link BaseRecordInfo}
 */
public interface RecordListProvider {
    public List<BaseRecordInfo> getRecordList();
}
