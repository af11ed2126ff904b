package com.cydalin.core.av;

/**
 * Direction of a swipe on the video view; code is the PTZ direction sent to the camera.
 */
public enum DirectionType {
    Up(1),
    Down(2),
    Left(3),
    Right(4);

    public final int code;

    DirectionType(int code) {
        this.code = code;
    }
}
