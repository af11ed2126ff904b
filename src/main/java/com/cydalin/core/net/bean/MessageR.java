package com.cydalin.core.net.bean;

/**
 * Body of the message list call: messages newer or older ("new" / "old") than message id, at
 * most limit of them.
 */
public class MessageR {
    private String user_token;
    private int id;
    private String compare;
    private int limit;

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompare() {
        return compare;
    }

    public void setCompare(String compare) {
        this.compare = compare;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public String toString() {
        return "MessageR [user_token=" + user_token + ", id=" + id + ", compare=" + compare + ", limit=" + limit + "]";
    }
}
