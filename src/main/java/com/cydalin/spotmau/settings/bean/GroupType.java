/*
 * Maps integer codes to group types and back: valueOf(int) returns Category for 1 and Default for
 * every other code, unknown codes included.
 */
package com.cydalin.spotmau.settings.bean;

public enum GroupType {
    Default(0),
    Category(1);
    int code;
    GroupType(int code) {
        this.code = code;
    }
    public int getCode() {
        return code;
    }

    static public GroupType valueOf(int code) {
        switch (code) {
            case 1:
                return Category;
            default:
                return Default;
        }
    }
}
