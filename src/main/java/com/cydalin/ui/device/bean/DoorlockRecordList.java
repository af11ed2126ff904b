/*
 * A plain holder pairing one time string with a list of door lock records. toString prints both
 * fields, mainly for logging.
 */
package com.cydalin.ui.device.bean;

import com.cydalin.business.device.bean.DoorlockRecord;

import java.util.List;

/**
 * 门锁记录列表
 */
public class DoorlockRecordList {
    public String time;
    public List<DoorlockRecord> data;

    @Override
    public String toString() {
        return "DoorlockRecordList{" +
                "time='" + time + '\'' +
                ", data=" + data +
                '}';
    }
}
