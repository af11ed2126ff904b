package com.cydalin.spotmau.dev.ipc;

/**
 * Motion alert sensitivity sent to a camera; code is the percentage (the camera takes 1-100).
 */
public enum IPCSenseType {
    /**
     * The middle level, used when no sensitivity is given.
     */
    FIFE(50);

    public final int code;

    IPCSenseType(int code) {
        this.code = code;
    }
}
