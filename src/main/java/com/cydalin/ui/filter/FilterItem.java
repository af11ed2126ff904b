package com.cydalin.ui.filter;

/**
 * One row of a filter list: a group header, a group's "all" item (isBoundary), or a choice whose
 * value is sent under key.
 */
public class FilterItem {
    public String text;
    public String value;
    public String key;
    public boolean selected;
    public boolean enabled = true;
    public boolean isHeader;
    public boolean isBoundary;
}
