/*
 * Pairs custom_go event names with rule ids. The same event name appears in several constants, for
 * example EVENT_CAPT_IMG in IPC_SCENE_PIC, MDB_SCENE_PIC and SCENE_PIC. An event name alone
 * therefore does not pick out one constant; only the rule ids of such constants differ.
 */
package com.cydalin.business.message;

/**
 * 消息ID
 */
public enum MessageId {
    JoinHome_2("NEW_USER_JOIN_APPLY", "MTEwL2FwcGx5X2ZhbWlseQ=="),
    MDB_ALARM_2("EVENT_MDB_ALARM", "MjYwMy9kZXYvcmVwb3J0L2V2ZW50L3N0YXlfYWxlcnQ="),
    DEVICE_UPGRADE_2("SYS_FIRMWARE_UPGRADE", "MTAwMS9ldmVudC9kb3duX3N1Y2Nlc3M="),
    IPC_SCENE_PIC("EVENT_CAPT_IMG", "MjUwNC9kZXYvcmVwb3J0L2V2ZW50L2NhcHRfaW1nX250Zg=="),
    IPC_SCENE_VIDEO("EVENT_CAPT_VIDEO", "MjUwNC9kZXYvcmVwb3J0L2V2ZW50L2NhcHRfdmlkZW9fbnRm"),
    MDB_SCENE_PIC("EVENT_CAPT_IMG", "MjYwMy9kZXYvcmVwb3J0L2V2ZW50L2NhcHRfaW1nX250Zg=="),
    MDB_SCENE_VIDEO("EVENT_CAPT_VIDEO", "MjYwMy9kZXYvcmVwb3J0L2V2ZW50L2NhcHRfdmlkZW9fbnRm"),

    // 家庭邀请
    JoinHome("NEW_USER_JOIN_APPLY", "54"),
    // MDB报警
    MDB_ALARM("EVENT_MDB_ALARM", "53"),
    // 设备升级
    DEVICE_UPGRADE("SYS_FIRMWARE_UPGRADE", "23"),
    // 抓拍图片
    SCENE_PIC("EVENT_CAPT_IMG", "75"),
    // 抓拍视频
    SCENE_VIDEO("EVENT_CAPT_VIDEO", "76");

    public String customGo;
    public String ruleId;

    MessageId(String customGo, String ruleId) {
        this.customGo = customGo;
        this.ruleId = ruleId;
    }

    public static String getCustomGo(String customGo, String ruleId) {
        // Returns the customGo argument as passed, whatever ruleId is.
        return customGo;
    }

}
