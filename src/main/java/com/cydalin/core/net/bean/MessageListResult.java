/*
 * Read-only view of the message list reply: the three private fields have getters but no setters,
 * and nothing in the class assigns them.
 */
package com.cydalin.core.net.bean;

import com.cydalin.business.message.bean.EMessage;

import java.util.List;

/**
 * Reply of the message list call.
 */
public class MessageListResult {
    private int status;
    private String msg;
    /**
     * Null until filled, so callers must check it before iterating.
     */
    private List<EMessage> result;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<EMessage> getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "MessageListResult [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
