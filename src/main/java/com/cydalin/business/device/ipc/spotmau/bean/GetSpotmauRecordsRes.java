/*
 * Holds a device's reply to a record query: the device, the total record count and the raw file
 * names. getRecordList turns those names into IPCRecord objects on demand.
 */
package com.cydalin.business.device.ipc.spotmau.bean;

import android.util.Log;

import com.cydalin.business.device.ipc.record.IPCRecord;
import com.cydalin.business.device.ipc.bean.GetIPCRecordsRes;
import com.cydalin.common.log.Logger;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.command.bean.ResPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description：获取设备录像文件回复(Ubox)
 */
public class GetSpotmauRecordsRes extends ResPayload implements GetIPCRecordsRes {

    private static final String TAG = "GetSpotmauRecordsRes";

    // 设备
    public Device dev;
    // 录像总数
    public int amount;
    // 录像文件列表
    public String[] files;

    /**
     * Cache filled by getRecordList from files. toString shows it only as far as it has been
     * built.
     */
    private List<IPCRecord> recordList;

    @Override
    public Device getDevice() {
        return dev;
    }

    @Override
    public List<IPCRecord> getRecordList() {
        // Rebuilds whenever the cache is null or empty, so a result in which every name failed to
        // parse is parsed again on the next call. With no file names, it returns whatever
        // recordList already holds, which is null if it was never built.
        if (recordList == null || recordList.size() <= 0) {
            if (files != null && files.length > 0) {
                recordList = new ArrayList<>();
                for (String file : files) {
                    try {
                        SpRecordInfo recordInfo = new SpRecordInfo(file);
                        recordList.add(recordInfo);
                    } catch (Exception e) {
                        // A name that SpRecordInfo cannot parse is logged with its stack trace and
                        // left out, so the list can be shorter than files.
                        Logger.log(TAG, "parse record file name failed! ex=" + Log.getStackTraceString(e));
                    }
                }
            }
        }
        return recordList;
    }

    public void setDevice(Device mDevice) {
        this.dev = mDevice;
    }

    @Override
    public String toString() {
        return "GetSpotmauRecordsRes{" +
                "dev=" + dev +
                ", amount=" + amount +
                ", files=" + Arrays.toString(files) +
                ", recordList=" + recordList +
                '}';
    }
}
