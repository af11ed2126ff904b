package com.cydalin.ui.message.data;

/**
 * Description: 消息联系人对象
 */
public class MessageContact {
    /**
     * 类型
     */
    public Type type;
    /**
     * 关联的设备ID
     */
    public String deviceId;
    /**
     * 关联的用户ID
     */
    public int userId;
    /**
     * 昵称名称
     */
    public String name;
    /**
     * 消息内容
     */
    public String content;
    /**
     * 消息时间
     */
    public long time;
    /**
     * 未读消息数目
     */
    public int unreadCount;
    /**
     * 原始消息联系人数据
     */
    public Object rawData;
}
