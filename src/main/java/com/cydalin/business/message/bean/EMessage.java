package com.cydalin.business.message.bean;

/**
 * A user message as the cloud returns it; ctime is "yyyy-MM-dd HH:mm:ss", status "unread" or "readed".
 */
public class EMessage {

    public int id;
    public String title;
    public String content;
    public String url;
    public String status;
    public String ctime;

    @Override
    public String toString() {
        return "EMessage [id=" + id + ", title=" + title + ", status=" + status + ", ctime=" + ctime + "]";
    }
}
