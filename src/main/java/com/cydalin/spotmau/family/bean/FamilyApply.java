package com.cydalin.spotmau.family.bean;

/**
 * A join application the current user sent to a family; status is "new", "reject" or "agree".
 */
public class FamilyApply {
    public int home_id;
    public String name;
    public String image;
    public String status;

    @Override
    public String toString() {
        return "FamilyApply{home_id=" + home_id + ", name=" + name + ", status=" + status + '}';
    }
}
