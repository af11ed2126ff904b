/*
 * Status response from the box: online and offline device counts, scene and linkage counts with
 * their versions, signal, app version, upgrade status, system time, light status and a diagnose
 * value. All are plain ints except the version string, so a value missing from the reply reads as
 * 0. toString prints every field in declaration order.
 */
package com.cydalin.spotmau.dev.cbox.payload;

import com.cydalin.common.json.JsonPayload2;

public class CBoxStatusResPayload extends JsonPayload2{

    public static final int UPGRD_NONE          = 0; //无,
    public static final int UPGRD_DOWN_BEGIN    = 1; //开始下载,
    public static final int UPGRD_DOWN_SU       = 2; //下载成功,
    public static final int UPGRD_DOWN_FAILED   = 3; //下载失败

    public int on_dev_num;
    public int off_dev_num;
    public int scene_amt;
    public int linkage_amt;
    public int scene_ver;
    public int linkage_ver;
    public int signal;

    public String dep_app_ver;
    /**
     * Compare with the UPGRD_* constants declared above.
     */
    public int upgrd_status;
    public int sys_time;
    public int light_status;
    public int diagnose;

    @Override
    public String toString() {
        return "CBoxStatusResPayload [on_dev_num=" + on_dev_num
                + ", off_dev_num=" + off_dev_num + ", scene_amt=" + scene_amt
                + ", linkage_amt=" + linkage_amt + ", scene_ver=" + scene_ver
                + ", linkage_ver=" + linkage_ver + ", signal=" + signal
                + ", dep_app_ver=" + dep_app_ver + ", upgrd_status="
                + upgrd_status + ", sys_time=" + sys_time + ", light_status="
                + light_status + ", diagnose=" + diagnose + "]";
    }

}
