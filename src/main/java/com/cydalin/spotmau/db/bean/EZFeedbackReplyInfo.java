/*
 * Holds one reply in a feedback thread for EZFeedbackReplyInfoDao, with public fields that callers
 * can read or write directly, bypassing the accessors.
 */
package com.cydalin.spotmau.db.bean;

public class EZFeedbackReplyInfo {
    /**
     * The Long id is null until assigned, unlike the primitive message_id and localMessageid,
     * which default to 0.
     */
    public Long id;
    public String feedback_id;
    public int message_id;
    public String content_type;
    public String content;
    public String type;
    public String ctime;
    public String reply_user;
    public String localPath;
    /**
     * A new object made with the no-arg constructor starts at status 1. The full constructor
     * replaces this with whatever value is passed, including 0.
     */
    public int status=1;
    public int localMessageid;
    /**
     * Kept as a separate field from message_id, and neither is derived from the other.
     */
    public EZFeedbackReplyInfo(Long id, String feedback_id, int message_id,
            String content_type, String content, String type, String ctime,
            String reply_user, String localPath, int status, int localMessageid) {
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
     * Leaves the reference fields null, message_id and localMessageid at 0, and status at 1.
     */
    public EZFeedbackReplyInfo() {
    }
    public String getContent() {
        return this.content;
    }
    public String getContent_type() {
        return this.content_type;
    }
    public String getCtime() {
        return this.ctime;
    }
    public String getFeedback_id() {
        return this.feedback_id;
    }
    public Long getId() {
        return this.id;
    }
    public int getLocalMessageid() {
        return this.localMessageid;
    }
    public String getLocalPath() {
        return this.localPath;
    }
    public int getMessage_id() {
        return this.message_id;
    }
    public String getReply_user() {
        return this.reply_user;
    }
    public int getStatus() {
        return this.status;
    }
    public String getType() {
        return this.type;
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


}
