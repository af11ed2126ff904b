/*
 * Holds one message as shown in a conversation, filled by MessageLoader.toMessage, with a media
 * type enum for its attachment kind.
 */
package com.cydalin.ui.message.data;

/**
 * Description: 聊天消息数据对象
 */
public class UMessage {
    /**
     * 消息标题
     */
    public String title;
    /**
     * 时间
     */
    public long timestamp;
    /**
     * Raw create time string; MessageLoader sorts and pages by it, while timestamp holds the
     * parsed milliseconds.
     */
    public String createTime;
    /**
     * 消息内容
     */
    public String content;
    /**
     * Ex中capinfo的内容
     */
    public String exText = "";
    /**
     * 显示App消息中心的内容
     */
    public String displayText = "";
    /**
     * 预览文本,用于content 的base64解码
     */
    public String previewText = "";
    /**
     * 发送者Id，账号id
     */
    public int operatorId;

    /**
     * 显示通知栏的内容
     */
    public String notifyText;

    /**
     * 消息类型
     */
    public Type type;

    /**
     * 设备ID
     */
    public String deviceId;

    /**
     * 是否已读
     */
    public boolean read;

    /**
     * Empty except on the last message of each day run; set by MessageLoader.updateDateLabels.
     */
    public String dateLabel;

    public MediaType mediaType;

    public enum MediaType {
        NONE(0),
        IMAGE(1),
        VIDEO(2);

        public int value;

        MediaType(int value) {
            this.value = value;
        }

        /**
         * Matches on ordinal, which equals value for these three constants: 2 gives VIDEO, and an
         * unknown value such as 7 gives NONE.
         */
        public static MediaType getMediaType(int value) {
            MediaType[] mediaTypes = values();
            for (MediaType mediaType : mediaTypes) {
                if (mediaType.ordinal() == value) {
                    return mediaType;
                }
            }
            return NONE;
        }
    }
}
