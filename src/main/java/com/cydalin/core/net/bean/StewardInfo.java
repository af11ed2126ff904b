/*
 * Read-only holder of one steward's six text fields. There are getters but no setters or
 * constructor, so nothing in the class assigns them and each stays null unless filled from
 * outside.
 */
package com.cydalin.core.net.bean;

/**
 * One steward (home service contact) of the cloud steward list.
 */
public class StewardInfo {

    private String name;
    private String ext_number;
    private String contact;
    private String intro;
    private String address;
    private String avatar;

    public String getName() {
        return name;
    }

    public String getExt_number() {
        return ext_number;
    }

    public String getContact() {
        return contact;
    }

    public String getIntro() {
        return intro;
    }

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Prints only name, ext_number and contact; intro, address and avatar are left out of the
     * text.
     */
    @Override
    public String toString() {
        return "StewardInfo [name=" + name + ", ext_number=" + ext_number + ", contact=" + contact + "]";
    }
}
