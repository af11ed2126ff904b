/*
 * Maps each CoAP resource that the app and devices exchange to its URI path, grouped as older
 * serv/ and ctrl/ paths, dev/ paths for v3 and v4/ paths for v4. The notify resources in this
 * package pass getPath() to their superclass constructor as the resource name. getName() gives
 * only the last path segment. Some strings are shared: ctrl/query_status is both REQ_CTRL_QUERY
 * and NOTIFY_DEV_STATE.
 */
package com.cydalin.spotmau.coredev.coap.extend;

/**
 * resource path.
 */
public enum CoapPath {
    // 设备Wifi配置
    REQ_CONF_DEV_WIFI("serv/dev_cfg"),
    // 设备发现请求
    REQ_FINDING("serv/dev_dsc"),
    // 获取设备信息
    REQ_DEV_INFO("serv/dev_info"),
    // 设备绑定
    REQ_BIND("serv/app_dev_bind"),
    // 订阅
    REQ_SUB_STATE("serv/sub_state"),
    REQ_SUB_STATE_BATCH("ctrl/batch_sub_state"),
    // 取消订阅
    REQ_UNSUB("serv/cancel_state"),
    // 设备心跳
    REQ_HEATBEAT("serv/dev_heart"),
    // 获取安全动态码
    REQ_SECURE_KEY("serv/gen_dev_dync_pwd"),
    // 修改绑定动态码
    REQ_CHANGE_BINDPWD("serv/change_bind_pwd"),
    // 重置绑定动态码
    REQ_RESET_BINDPWD("serv/reset_bind_pwd"),
    // 控制总路径
    REQ_CTRL("ctrl/"),
    // 查询设备状态
    REQ_CTRL_QUERY("ctrl/query_status"),
    REQ_CTRL_QUERYP_BATCH("ctrl/batch_query_status"),
    // 开启
    REQ_CTRL_SWITCHON("ctrl/switch_on"),
    // 关闭
    REQ_CTRL_SWITCHOFF("ctrl/switch_off"),
    // 开启灯
    REQ_CTRL_LIGHTON("ctrl/turn_on_light"),
    // 关闭灯
    REQ_CTRL_LIGHTOFF("ctrl/turn_off_light"),
    // 关闭
    REQ_CTRL_CLOSING("ctrl/closing"),
    // 停止
    REQ_CTRL_STOP("ctrl/stop"),
    // 设置模式
    REQ_CTRL_SET_MODE("ctrl/set_mode"),
    // 设置色度
    REQ_CTRL_SET_HUE_H("ctrl/set_hue_h"),
    // 设置亮度
    REQ_CTRL_SET_HUE_BRIS("ctrl/set_hue_bris"),
    // 设置白光亮度
    REQ_CTRL_SET_WHITE_BRIS("ctrl/set_white_bris"),
    // 设置白光色温
    REQ_CTRL_SET_WHITE_CT("ctrl/set_white_ct"),
    // 重新启动
    REQ_CTRL_REBOOT("ctrl/reboot"),
    // 故障诊断
    REQ_CTRL_DIAGNOSE("ctrl/diagnose"),
    //获取版本信息
    REQ_SERV_FIRM_VER("serv/firm_ver"),
    //Ota 升级
    REQ_SERV_FIRM_UP("serv/firm_up"),
    //运行日志
    REQ_DEV_RUN_LOG("ctrl/get_runlog"),
    //coap v3
    REQ_GET_ATTRS("dev/get/attrs"),
    /**
     * The %s in this and REQ_SET_ATTR is a String.format-style slot for an attribute segment;
     * getPath returns it unfilled, and getName returns just "%s".
     */
    REQ_GET_ATTR("dev/get/attr/%s"),
    REQ_SET_ATTRS("dev/set/attrs"),
    REQ_SET_ATTR("dev/set/attr/%s"),
    // 设备上线
    NOTIFY_DEV_ONLINE("serv/dev_nfy"),
    // 设备事件
    NOTIFY_EVENT("event"),
    // 设备数据通知
    NOTIFY_DEV_STATE("ctrl/query_status"),

    // 集控复位
    REQ_CTRL_RESET_CBOX("serv/reset_dev"),
    REQ_CTRL_MATCH("ctrl/set_match_mode"),
    REQ_IPC_ACCESS_AUTH("ctrl/access_auth"),

    /**Coap v3*/
    /**设备上报属性*/
    V3_NOTIFY_DEV_ATTR("dev/report/attrs"),
    /**设备上报事件*/
    V3_NOTIFY_DEV_EVENT("dev/report/event"),
    /**设备操作 - 重启*/
    V3_REQ_DEV_OPERA_REBOOT("dev/opera/reboot"),
    /**设备操作 - 重置*/
    V3_REQ_DEV_OPERA_RESET("dev/opera/reset"),

    /**Coap v4*/
    V4_NOTIFY_DEV_ATTR("v4/xui/ats"),
    V4_NOTIFY_DEV_EVENT("v4/dev/ets"),
    V4_REQ_DEV_ATS("v4/dev/ats"),
    /**
     * Like REQ_GET_ATTR, these v4 templates end in a %s slot that getPath leaves in place, while
     * V4_REQ_DEV_CGS_ULFS and V4_DEV_OPS_NIFP below are fixed values under the same prefixes.
     */
    V4_REQ_DEV_CGS("v4/dev/cgs/%s"),
    V4_REQ_DEV_OPS("v4/dev/ops/%s"),
    /**OTA控制*/
    V4_NTF_DEV_OTA("v4/ontf"),
    V4_DEV_OTA_OVER("v4/over"),
    V4_DEV_OTA_OPKG("v4/opkg"),
    V4_DEV_OTA_UPGRADE_END("v4/oend"),
    /**操作请求*/
    V4_DEV_OPS_GDSK("v4/dvs/ops/gdsk"),
    V4_DEV_OPS_CPW("v4/dev/ops/cpw"),
    V4_DEV_OPS_WFC("v4/dvs/ops/wfc"),
    /*远程诊断*/
    V4_DEV_OPS_DIS("v4/dvs/ops/dis"),
    V4_DEV_OPS_NTF("v4/dvs/ops/ntf"),
    V4_REQ_DEV_CGS_ULFS("v4/dev/cgs/ulfs"),
    V4_DEV_OPS_NIFP("v4/dev/ops/nifp"),
    REQ_DEV_SUB("v4/dvs/ats/sst");

    /**
     * Full slash-separated path with no leading slash, set once by the constructor and never
     * changed.
     */
    String path;

    CoapPath(String path) {
        this.path = path;
    }

    public String getName() {
        // Takes the text after the last '/': "serv/dev_cfg" gives "dev_cfg", "v4/dvs/ats/sst"
        // gives "sst", "ctrl/" gives "" and "event" (no slash, lastIndexOf is -1) gives the whole
        // "event".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }
}
