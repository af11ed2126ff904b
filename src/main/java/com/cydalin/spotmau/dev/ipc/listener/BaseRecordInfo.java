/*
 * Base record that holds a start time in epoch milliseconds, a type code, a length in seconds and
 * a file path. Start times are formatted with a new SimpleDateFormat on each call, using
 * "yyyy-MM-dd_HH-mm-ss" unless the caller gives a pattern.
 */
package com.cydalin.spotmau.dev.ipc.listener;

import android.text.TextUtils;

import com.cydalin.spotmau.dev.ipc.IPCFileType;

import java.text.SimpleDateFormat;

public class BaseRecordInfo {

    public static String getTimeOnFormat(long startTime) {
        return getTimeOnFormat(startTime, null);
    }
    /**
     * A null or empty pattern falls back to the default. A new formatter per call means no
     * formatter instance is shared between threads.
     */
    public static String getTimeOnFormat(long startTime, String format) {
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd_HH-mm-ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(startTime);
    }

    protected long startTime;
    public int type;
    protected long length;
    protected String file;

    public BaseRecordInfo() {
    }

    /**
     * 录像开始时间
     */
    public long getStartTime() {
        return startTime;
    }

    public String getStartTimeOnFormat() {
        return getStartTimeOnFormat(null);
    }

    public String getStartTimeOnFormat(String format) {
        return getTimeOnFormat(this.startTime, format);
    }

    /**
     * 时长(s)
     */
    @Deprecated
    public long getLength() {
        return length;
    }

    /**
     * 时长(ms)
     */
    public long getDuration() {
        // Converts the stored seconds to milliseconds, so a length of 10 gives 10000.
        return this.length * 1000;
    }

    /**
     * 文件类型
     */
    public int getType() {
        return type;
    }

    public IPCFileType getFileType() {
        return IPCFileType.valueOf(type);
    }

    public String getFile() {
        return file;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BaseRecordInfo{");
        // Uses the same default pattern as getTimeOnFormat.
        sb.append("startTime=").append(new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(startTime));
        sb.append(", type=").append(type);
        sb.append(", length=").append(length);
        sb.append(", file=").append(file);
        sb.append('}');
        return sb.toString();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
