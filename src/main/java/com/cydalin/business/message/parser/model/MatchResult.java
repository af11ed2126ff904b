/*
 * Holds the output of ActionParser.parseEntries: the text with every link replaced by its label,
 * and one MatchEntry per link whose indexes point into that text.
 */
package com.cydalin.business.message.parser.model;

import java.util.List;

/**
 * 匹配结果
 */

public class MatchResult {

    private String finalString;
    private List<MatchEntry> entries;

    public List<MatchEntry> getEntries() {
        return entries;
    }

    public String getFinalString() {
        return finalString;
    }

    public void setEntries(List<MatchEntry> entries) {
        this.entries = entries;
    }

    public void setFinalString(String finalString) {
        this.finalString = finalString;
    }
}
