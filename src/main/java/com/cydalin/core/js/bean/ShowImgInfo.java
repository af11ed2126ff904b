/*
 * Data holder for a show-image message carrying a date, an action and a source string, with a
 * readable toString.
 */
package com.cydalin.core.js.bean;

public class ShowImgInfo {
    private long date;
    private String action;
    private String src;

    public String getAction() {
        return action;
    }

    public long getDate() {
        return date;
    }

    public String getSrc() {
        return src;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes while the numeric date is not, and a null action or
        // src prints as null.
        return new StringBuffer("ShowImgInfo{")
                .append("date=").append(date)
                .append(", action='").append(action).append('\'')
                .append(", src='").append(src).append('\'')
                .append('}')
                .toString();
    }
}
