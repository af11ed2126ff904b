/*
 * Pairs a setting name with its string entries in two public fields.
 */
package com.cydalin.ui.message.msgsetting;

public class MsgSettingItem {
    public String name;
    public String[] entries;

    public MsgSettingItem(String name, String[] entries) {
        this.name = name;
        this.entries = entries;
    }
}
