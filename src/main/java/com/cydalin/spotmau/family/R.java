package com.cydalin.spotmau.family;

public final class R {
    private R() { }
}
