/*
 * Records-list response whose files carry only a name and a size. getRecordList turns each file
 * into a RecordFileInfo built from that name and size, and caches the list in recordList so later
 * calls reuse it. A file whose conversion throws is logged and skipped, so one bad entry does not
 * fail the whole list.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import android.util.Log;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.dev.ipc.listener.BaseRecordInfo;

import java.util.ArrayList;
import java.util.List;

public class GetSpotmauRecordsRes extends JsonPayload2 implements RecordListProvider {
    private static final String TAG = "GetSpotmauRecordsRes";

    /**
     * Lazily built cache that stays null until a call finds a non-empty files.
     */
    private List<BaseRecordInfo> recordList;

    public FileInfo[] files;
    public int amount;

    @Override
    public List<BaseRecordInfo> getRecordList() {
        // Rebuilds whenever the cache is null or empty, so a call that produced nothing is
        // retried. For example, if both of two files failed to parse, every call parses them
        // again.
        if (recordList == null ||recordList.size() <= 0) {
            if (files != null && files.length > 0) {
                recordList = new ArrayList<>();
                for (FileInfo file : files) {
                    // An exception from RecordFileInfo drops only that file, so with three files
                    // and one bad name the list holds two.
                    try {
                        RecordFileInfo recordFile = new RecordFileInfo(file.getName(), file.getSize());
                        recordList.add(recordFile);
                    } catch (Exception e) {
                        SpLogger.logError(TAG, "parse record file name failed! ex=" + Log.getStackTraceString(e));
                    }
                }
            }
        }
        // Returns null when files is null or empty and no earlier list was cached.
        return recordList;
    }

    /**
     * Being a non-static inner class, each instance belongs to an enclosing response.
     */
    public class FileInfo {

        private String name;
        private int size;

        public String getName() {
            return name;
        }

        public int getSize() {
            return size;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(int size) {
            this.size = size;
        }

        @Override
        public String toString() {
            StringBuffer b = new StringBuffer();
            b.append("FileInfo{");
            b.append("name='").append(name).append('\'');
            b.append(", size=").append(size);
            b.append('}');
            return b.toString();
        }

    }
}
