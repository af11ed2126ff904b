/*
 * Describes a recording or snapshot file stored on an IPC device, and converts its path between
 * the device form (such as "20160219/031819_1_10(2).MP4") and a flat stored form where "/" becomes
 * "-" and "(n)" becomes "_n". The static helpers do that conversion in both directions and derive
 * thumbnail names from it. The two-argument constructor calls parseFile, which reads the start
 * time, type code and length out of the device-form name into the inherited BaseRecordInfo fields,
 * plus any duplicate marker into duplicateStr.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import android.text.TextUtils;

import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.dev.ipc.listener.BaseRecordInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * IPC本地录像文件
 * 1.图片文件, 20160219/03/5131_1.JPG
 * 2.视频文件, 20160219/031819_1_10.MP4
 * 3.存储的文件进行格式化, "/"  => "-"
 * 4.存储的文件进行格式化, "(" => "_" ,")" => ""
 */
public class RecordFileInfo extends BaseRecordInfo {
    /**
     * A null or empty input is returned unchanged; for example "20160219/031819_1_10(2).MP4"
     * becomes "20160219-031819_1_10_2.MP4".
     */
    public static String getFormatedFile(String file) {
        if (!TextUtils.isEmpty(file)) {
            file = file.replaceAll("/", "-").replaceAll("\\(", "_").replaceAll("\\)", "");
        }
        return file;
    }

    static final String suffixThumb = "_thumb.JPG";
    static final String suffixVideoFile = ".MP4";

    private int size;

    public int getSize() {
        return size;
    }

    //20160219/03/5131_1_thumb.JPG -->20160219-03-5131_1_thumb.JPG
    public static String getFormatedThumbFile(String file) {
        // Expects the name to contain "_thumb.JPG"; otherwise lastIndexOf gives -1 and substring
        // throws StringIndexOutOfBoundsException.
        String prefix = file.substring(0, file.lastIndexOf(suffixThumb));
        return getFormatedFile(prefix) + suffixThumb;
    }

    //20160219/031819_1_10.MP4-->20160219-031819_1_10_thumb.JPG
    public static String getFormatedThumbFileByVideoFile(String file) {
        return getFormatedFile(file).replace(suffixVideoFile, suffixThumb);
    }

    /**
     * Reverses getFormatedFile. Every "-" becomes "/", then underscores are counted: an image name
     * normally has one and a video name two, so one extra marks a duplicate suffix, which is
     * turned back into "(n)". For example "20160219-031819_1_10_2.MP4" has three underscores, so
     * it becomes "20160219/031819_1_10(2).MP4".
     */
    public static String getOriginFile(String file) {
        file = file.replaceAll("-", "/");
        int lastIndex = -1;
        int count = 0;
        for (int i = 0; i < file.length(); i++) {
            if (file.charAt(i) == '_') {
                count++;
                lastIndex = i;
            }
        }
        int dotIndex = file.lastIndexOf(".");
        if ((file.endsWith("JPG") && count > 1)
                || (file.endsWith("MP4") && count > 2)) {
            file = file.substring(0, lastIndex) + "(" + file.substring(lastIndex + 1, dotIndex) + ")" + file.substring(dotIndex);
        }
        return file;
    }

    public static String getOriginThumbFile(String file) {
        // A thumbnail name carries one more underscore from "_thumb", so it is first swapped to
        // ".MP4" to make the underscore count fit the video rule. For example
        // "20160219-031819_1_10_thumb.JPG" goes through "20160219/031819_1_10.MP4" and ends as
        // "20160219/031819_1_10_thumb.JPG".
        String videofile = file.replace(suffixThumb, suffixVideoFile);
        return getOriginFile(videofile).replace(suffixVideoFile, suffixThumb);
    }

    /**
     * Holds the parenthesised duplicate marker, including the brackets (such as "(2)"), taken from
     * the last part of the name by parseType or parseLength.
     */
    private String duplicateStr;

    public RecordFileInfo() {
    }

    public RecordFileInfo(String file, int size) {
        this.file = file;
        parseFile(file);
        this.size = size;
    }

    /**
     * 获取缩略图路径
     */
    public String getThumbFile() {
        return getThumbFile(this.file);
    }

    /**
     * Replaces everything after the last dot with "_thumb.JPG", so "20160219/03/5131_1.JPG" gives
     * "20160219/03/5131_1_thumb.JPG". Returns null for an empty name or a name without a dot.
     */
    public static String getThumbFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        int lastIndex = file.lastIndexOf(".");
        if (lastIndex < 0) {
            return null;
        }

        String prefix = file.substring(0, lastIndex);
        return new StringBuilder(prefix).append(suffixThumb).toString();
    }

    public boolean isImageFile() {
        if (type == IPCFileType.AlarmImage.code ||
                type == IPCFileType.CaptureImage.code) {
            return true;
        }
        return false;
    }

    public boolean isVideoFile() {
        if (type == IPCFileType.AlarmVideo.code ||
                type == IPCFileType.NormalVideo.code ||
                type == IPCFileType.CaptureVideo.code) {
            return true;
        }
        return false;
    }

    /**
     * Expects the device form with "/" and at least one dot. The part before the first dot is
     * split on "_": two parts mean an image, such as "20160219/03/5131_1" giving time and type 1;
     * three parts mean a video, such as "20160219/031819_1_10" giving time, type 1 and length 10.
     * Any other count leaves every field untouched.
     */
    public void parseFile(String file) {
        int extendIndex = file.indexOf(".");
        String fn = file.substring(0, extendIndex);
        String[] nameArray = fn.split("_");
        if (nameArray.length == 2) {//是抓图
            this.startTime = parseImgStartTime(nameArray[0]);
            parseType(nameArray[1]);
        } else if (nameArray.length == 3) {//视频
            this.startTime = parseVideoStartTime(nameArray[0]);
            this.type = Integer.parseInt(nameArray[1]);
            parseLength(nameArray[2]);
        }
    }

    /**
     * A name that does not match the pattern is only logged, and the result is 0. The time is read
     * in the default time zone.
     */
    private static long parseImgStartTime(String s) {
        long result = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd/HH/mmss");
            Date date = sdf.parse(s);
            result = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static long parseVideoStartTime(String s) {
        long result = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd/HHmmss");
            Date date = sdf.parse(s);
            result = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * For "1(2)", type becomes 1 and duplicateStr becomes "(2)". A part that is not numeric throws
     * NumberFormatException.
     */
    private void parseType(String s) {
        int index = s.indexOf("(");
        if (index >= 0) {
            String t = s.substring(0, index);
            String duplicate = s.substring(index);
            this.duplicateStr = duplicate;
            type = Integer.parseInt(t);
        } else {
            type = Integer.parseInt(s);
        }
    }

    /**
     * Works like parseType on a video's last part, so "10(2)" gives a length of 10 and a
     * duplicateStr of "(2)".
     */
    private void parseLength(String s) {
        int index = s.indexOf("(");
        if (index >= 0) {
            String t = s.substring(0, index);
            String duplicate = s.substring(index);
            this.duplicateStr = duplicate;
            length = Long.parseLong(t);
        } else {
            length = Long.parseLong(s);
        }
    }

    public void setDuplicateStr(String duplicateStr) {
        this.duplicateStr = duplicateStr;
    }

    public String getDuplicateStr() {
        return this.duplicateStr;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
