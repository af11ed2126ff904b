package com.cydalin.common.view.radiusview;

/**
 * The centre of a radius view, in view pixels.
 */
public class CenterPoint extends Point {

    public CenterPoint(int x, int y) {
        super(x, y);
    }
}
