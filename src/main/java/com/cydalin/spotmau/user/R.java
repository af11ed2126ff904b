package com.cydalin.spotmau.user;

public final class R {
    private R() {
    }
}
