/*
 * One reply message in a feedback conversation. It serves both as the item type of
 * FeedbackListResponse.result and as the in-memory form that FeedbackController converts to and
 * from database entities. It carries a server message_id and a separate localMessageid, a status
 * taken from the STATUS_ constants, and a content type. Equality uses message_id when either side
 * has one, and ctime otherwise.
 */
package com.cydalin.business.feedback.model;

public class FeedbackReplyInfo {

    /**
     * Delivery states kept in status; FeedbackController treats only STATUS_SUCCESS as already
     * sent.
     */
    public static final int STATUS_SENDING = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_DEL = 3;
    public static final int STATUS_SUBMIT = 4;

    public static final String T_FEEDBACK = "feedback";

    public static final String CT_TEXT = "text";
    public static final String CT_IMAGE = "image";
    public static final String CT_VIDEO = "video";
    public static final String CT_SCORE = "score";
    public static final String CT_SCORE_REQ = "score_req";

    public Long id;
    public String feedback_id;
    /**
     * 服务器返回的消息在对话中的ID
     */
    public int message_id;
    public String content_type;
    public String content;
    public String type;
    public String ctime;
    public String reply_user;
    public String localPath;
    /**
     * 本地使用的消息ID
     */
    public int localMessageid;
    /**
     * Objects built with the no-arg or id-only constructor start as STATUS_SUCCESS; the full
     * constructor overwrites this.
     */
    public int status = STATUS_SUCCESS;

    public FeedbackReplyInfo() {
    }

    public FeedbackReplyInfo(Long id) {
        this.id = id;
    }

    /**
     * Takes boxed Integers for the three int fields and unboxes them, so a null message_id, status
     * or localMessageid throws NullPointerException.
     */
    public FeedbackReplyInfo(Long id, String feedback_id, Integer message_id, String content_type,
            String content, String type, String ctime, String reply_user, String localPath,
            Integer status, Integer localMessageid) {
        this.id = id;
        this.feedback_id = feedback_id;
        this.message_id = message_id;
        this.content_type = content_type;
        this.content = content;
        this.type = type;
        this.ctime = ctime;
        this.reply_user = reply_user;
        this.localPath = localPath;
        this.status = status;
        this.localMessageid = localMessageid;
    }

    /**
     * If either message_id is non-zero, the objects are equal only when the message_ids match. If
     * both are 0, they are equal only when other.ctime is non-null and equal. Example: 5 vs 5 is
     * true whatever the ctime; 0 vs 5 is false; 0 vs 0 with the same ctime is true. Two objects
     * with message_id 0 and null ctime are equal only if they are the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }
        if (!(o instanceof FeedbackReplyInfo))
        {
            return false;
        }
        FeedbackReplyInfo other = (FeedbackReplyInfo) o;
        if (other.message_id != 0 || message_id != 0)
        {
            return other.message_id == this.message_id;
        }
        return other.ctime != null && other.ctime.equals(this.ctime);
    }

    public String getContent() {
        return content;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getCtime() {
        return ctime;
    }

    public String getFeedback_id() {
        return feedback_id;
    }

    public Long getId() {
        return id;
    }

    public int getLocalMessageid() {
        return localMessageid;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getMessage_id() {
        return message_id;
    }

    public String getReply_user() {
        return reply_user;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setFeedback_id(String feedback_id) {
        this.feedback_id = feedback_id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocalMessageid(int localMessageid) {
        this.localMessageid = localMessageid;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public void setReply_user(String reply_user) {
        this.reply_user = reply_user;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints only message_id and ctime; this is the text syncFeedbacks logs.
     */
    @Override
    public String toString() {
        return "FeedbackReplyInfo{" +
                "message_id=" + message_id +
                ", ctime='" + ctime + '\'' +
        "}";
    }
}
