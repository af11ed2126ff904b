/*
 * Stand-in for the door-bell / camera P2P SDK (com.p2p.core, not served by any registry): what
 * a P2PGestureDetector reports about the finger moves on a video view.
 */
package com.p2p.core;

public interface GestureCallback {
    /** One finger moved by (dx, dy); true when the picture moved. */
    boolean onMove(int dx, int dy);

    /** Two fingers pinched around (x, y) by scale. */
    void onZoom(int x, int y, float scale);

    /** The fingers were lifted. */
    void onStopMoving();
}
