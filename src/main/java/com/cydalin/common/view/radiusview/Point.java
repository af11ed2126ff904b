/*
 * Integer coordinates in view pixels, fixed in the constructor; toString prints x 3 and y 4 as
 * "Point(3, 4)".
 */
package com.cydalin.common.view.radiusview;

/**
 * A point in view pixels.
 */
public class Point {
    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Point(" + x + ", " + y + ")";
    }
}
