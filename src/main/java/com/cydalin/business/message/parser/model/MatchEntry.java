/*
 * Records one link found by ActionParser.parseEntries: the raw matched link text in group, and the
 * start and exclusive end of its display label in the rewritten string.
 */
package com.cydalin.business.message.parser.model;

/**
 * 匹配描述
 */

public class MatchEntry {

    private int startIndex;
    /**
     * Equals startIndex plus the label length, not the length of group.
     */
    private int endIndex;
    private String group;


    public MatchEntry(int startIndex, int endIndex, String group) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.group = group;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public String getGroup() {
        return group;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
