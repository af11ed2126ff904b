/*
 * Serializable form of the family fields that FamilyStorage writes to settings and reads back. No
 * serialVersionUID is declared, so changing its fields changes the default serialized form that
 * earlier saves used.
 */
package com.cydalin.spotmau.family.storage;

import java.io.Serializable;

class StoredFamilyInfo implements Serializable {

  public int id;

  public String name;

  public String image;

  public String role;

  public String desc;

  StoredFamilyInfo(int familyId, String name, String image, String role, String desc) {
    this.id = familyId;
    this.name = name;
    this.image = image;
    this.role = role;
    this.desc = desc;
  }
}
