/*
 * Protocol version string and the command names of the cloud capability modules (message push,
 * deliver, status query and notification, binding update, unbind, share check), plus the XMPP
 * hostname query key, all held as static string constants.
 */
package com.cydalin.core.xmpp.impl;

public class XmppConstant {
    /**协议版本号*/
    public static final String VERSION = "3";
    /**[能力模块]消息推送通知*/
    public static final String CMD_MSG_PUSH = "msgpush";
    /**[能力模块]消息转发*/
    public static final String CMD_DELIVER = "deliver";
    /**[能力模块]查询设备连接状态*/
    public static final String CMD_QUERY_STATUS = "query_status";
    /**[能力模块]在线状态通知*/
    public static final String CMD_NOTIFY_STATUS = "notify_status";
    /**[能力模块]历史绑定用户更新*/
    public static final String CMD_UPDATE_BIND_DEVICE = "update_bind_device";
    /**[能力模块]解除绑定设备*/
    public static final String CMD_UNBIND_DEVICE = "unbind_device";
    /**[能力模块]分享验证*/
    public static final String CMD_VALID_SHARE_PERM = "valid_share_perm";

    /**[xmpp协议]查询设备 请求返回主机名*/
    public static final String HOSTNAME = "hostname";
}
