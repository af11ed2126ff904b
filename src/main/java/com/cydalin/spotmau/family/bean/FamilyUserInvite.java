/*
 * An invitation to a home, described by id, home, image, name, family_header, ctime and status.
 * Identity depends on id alone.
 */
package com.cydalin.spotmau.family.bean;

public class FamilyUserInvite {
    public int id;
    public int home_id;
    public String image;
    public String name;
    public String family_header;
    public String ctime;

    public String status;

    /**
     * Two invites with the same id are equal even if their status, home or other fields differ, so
     * a set or map keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (o == null)
            return false;
        else if (!(o instanceof FamilyUserInvite))
            return false;
        else {
            FamilyUserInvite info = (FamilyUserInvite) o;
            if (id != info.id)
                return false;
        }
        return true;
    }

    /**
     * Returning id keeps hashCode consistent with equals, which compares only id.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "FamilyUserInviteInfo{" +
                "id=" + id +
                ", home_id=" + home_id +
                ", image='" + image + '\'' +
                ", name='" + name + '\'' +
                ", family_header='" + family_header + '\'' +
                ", ctime='" + ctime + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
