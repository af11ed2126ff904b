/*
 * Reply fields for a device's storage summary: card capacity and used space, plus counts of each
 * kind of stored video and picture.
 */
package com.cydalin.business.device.ipc.spotmau.bean;

import com.cydalin.core.command.bean.ResPayload;

/**
 * Description：Spotmau录像存储信息(Ubox)
 */
public class SpotmauRecordInfoRes extends ResPayload {

    public int total_cap; // TF卡总容量
    public int used_cap; // 使用容量
    public int video_amt; // 普通录像数量
    public int alert_video_amt; // 报警录像数量
    public int capt_img_amt; // 抓图数量
    public int capt_video_amt; // 抓拍录像数量
    public int alert_pic_amt; // 报警抓图数量
}
