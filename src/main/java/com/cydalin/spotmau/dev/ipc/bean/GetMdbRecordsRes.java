/*
 * Records-list response for the MDB device, where files holds MdbRecordInfo entries and amount
 * holds a count. getRecordList hands these entries to callers as BaseRecordInfo through
 * RecordListProvider.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.dev.ipc.listener.BaseRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * get records response, MDB device
 */
public class GetMdbRecordsRes extends JsonPayload2 implements RecordListProvider {
    public List<MdbRecordInfo> files; //file list
    public int amount; //file amt

    private static final String TAG = "GetMdbRecordsRes";

    @Override
    public List<BaseRecordInfo> getRecordList() {
        // A null files yields null, not an empty list, so callers must check.
        if (files == null) {
            return null;
        }
        // Copying is needed because a List<MdbRecordInfo> cannot be returned as a
        // List<BaseRecordInfo>. Sizing the list to files avoids regrowth.
        List<BaseRecordInfo> list = new ArrayList<>(files.size());
        for (MdbRecordInfo info : files) {
            list.add(info);
        }

        return list;
    }
}
