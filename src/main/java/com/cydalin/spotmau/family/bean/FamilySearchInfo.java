/*
 * Holds a home search result: a total count and a list of matches. Each match carries an id,
 * image, name, description, header, email and phone.
 */
package com.cydalin.spotmau.family.bean;

import java.util.ArrayList;

public class FamilySearchInfo {
    public ArrayList<SearchInfo> data;
    public int total;

    /**
     * SearchInfo is a non-static inner class, so creating one with new needs an enclosing
     * FamilySearchInfo instance.
     */
    public class SearchInfo {
        public String desc;
        public String email;
        public String family_header;
        public int id;
        public String image;
        public String name;
        public String phone;

        @Override
        public String toString() {
            return "SearchInfo{id=" + this.id + ", image='" + this.image + '\'' + ", name='" + this.name + '\'' + ", desc='" + this.desc + '\'' + ", family_header='" + this.family_header + '\'' + ", email='" + this.email + '\'' + ", phone='" + this.phone + '\'' + '}';
        }
    }

    @Override
    public String toString() {
        // The data list prints through ArrayList.toString, which calls each SearchInfo.toString. A
        // null list prints as null.
        return "FamilySearchInfo{total=" + this.total + ", data=" + this.data + '}';
    }
}
