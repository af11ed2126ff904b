package com.cydalin.common.view;

/**
 * A side of the round direction pad.
 */
public enum Direction {
    TOP, BOTTOM, LEFT, RIGHT
}
