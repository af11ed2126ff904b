/*
 * Stand-in for the door-bell / camera P2P SDK (com.p2p.core, not served by any registry): the
 * surface the P2P video is drawn on. Its own touches are turned into moves and zooms that
 * subclasses apply through the abstract methods.
 */
package com.p2p.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public abstract class BaseP2PView extends SurfaceView {
    private final P2PGestureDetector detector = new P2PGestureDetector();

    public BaseP2PView(Context context) {
        this(context, null);
    }

    public BaseP2PView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector.setCallback(new GestureCallback() {
            @Override
            public boolean onMove(int dx, int dy) {
                return BaseP2PView.this.onMove(dx, dy);
            }

            @Override
            public void onZoom(int x, int y, float scale) {
                BaseP2PView.this.onZoom(x, y, scale);
            }

            @Override
            public void onStopMoving() {
                BaseP2PView.this.onStopMoving();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** The fingers were lifted after a move. */
    protected abstract void onStopMoving();

    /** Pinch around (x, y) by scale. */
    protected abstract void onZoom(int x, int y, float scale);

    /** Move the picture by (dx, dy); true when it moved. */
    protected abstract boolean onMove(int dx, int dy);

    protected abstract int getCurrentWidth();

    protected abstract int getCurrentHeight();
}
