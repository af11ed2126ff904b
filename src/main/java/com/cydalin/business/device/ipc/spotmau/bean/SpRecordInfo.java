/*
 * Parses a recording's file name into a start time, a type code and a length in the constructor.
 * It also keeps the name itself and any bracketed suffix, such as "(1)", after the length.
 */
package com.cydalin.business.device.ipc.spotmau.bean;

import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.business.device.ipc.record.IPCRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Description：SpotMau录像文件信息
 */
public class SpRecordInfo extends IPCRecord {

    private String duplicateStr;

    public SpRecordInfo() {
    }

    public SpRecordInfo(String file) {
        this.file = file;
        parseFile(file);
    }

    /**
     * 解析视频长度信息
     */
    private void parseLength(String s) {
        // "30(1)" gives length 30 and duplicateStr "(1)". With no "(", the whole string is the
        // length and duplicateStr keeps its earlier value.
        int idx = s.indexOf("(");
        String lenStr = s;
        if (idx >= 0) {
            lenStr = s.substring(0, idx);
            duplicateStr = s.substring(idx);
        }
        length = Long.parseLong(lenStr);
    }

    /**
     * 解析创建时间
     */
    public static long parseStartTime(String s) {
        long startTime = 0;
        try {
            // Expects the date and time to be separated by a slash. An unparseable value is
            // printed and the method returns 0 instead of throwing.
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd/HHmmss");
            startTime = sf.parse(s).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startTime;
    }

    public String getDuplicateStr() {
        return duplicateStr;
    }

    /**
     * 解析文件名
     */
    public void parseFile(String file) {
        // Keeps everything before the first dot. A name with no dot makes substring throw, and
        // getRecordList catches that.
        String str = file.substring(0, file.indexOf("."));
        String[] strs = str.split("_");
        // Two underscore-separated parts mean start time and length, with the type fixed to normal
        // video. Three parts carry the numeric type between them. Any other count leaves
        // startTime, length and type unset.
        if (strs.length == 2) { // 普通录像
            startTime = parseStartTime(strs[0]);
            parseLength(strs[1]);
            type = IPCFileType.NormalVideo.code;
        } else if (strs.length == 3) {
            startTime = parseStartTime(strs[0]);
            // A non-numeric type or length throws NumberFormatException out of the constructor.
            type = Integer.parseInt(strs[1]);
            parseLength(strs[2]);
        }
    }

    public void setDuplicateStr(String duplicateStr) {
        this.duplicateStr = duplicateStr;
    }
}
