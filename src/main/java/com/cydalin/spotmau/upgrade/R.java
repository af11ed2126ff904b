package com.cydalin.spotmau.upgrade;

public final class R {
  private R() {}
}
