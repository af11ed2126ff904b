/*
 * Gives instance-based access to the stored family id by delegating to FamilyStorage.
 */
package com.cydalin.spotmau.family.storage;

public class FamilyIdProvider {

  public int getFamilyId() {
    return FamilyStorage.getFamilyId();
  }
}
