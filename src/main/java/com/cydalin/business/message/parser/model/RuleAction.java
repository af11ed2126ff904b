/*
 * Result of a RuleParser match: an action type code set at construction, and a URL that stays null
 * until setUrl is called.
 */
package com.cydalin.business.message.parser.model;

/**
 * 规则事件
 */

public class RuleAction {

    private int actionType;
    private String url;

    public RuleAction(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    public String getUrl() {
        return url;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
