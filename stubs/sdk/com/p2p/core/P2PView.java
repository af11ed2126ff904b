/*
 * Stand-in for the door-bell / camera P2P SDK (com.p2p.core, not served by any registry): the
 * ready-made video view. It sizes itself to the full screen or to a 16:9 strip of the screen
 * width, tells the player its size, and pans / zooms the picture through MediaPlayer.
 */
package com.p2p.core;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

public class P2PView extends BaseP2PView {
    private boolean fullScreen;

    public P2PView(Context context) {
        super(context);
    }

    public void fullScreen() {
        fullScreen = true;
        applySize();
    }

    public void halfScreen() {
        fullScreen = false;
        applySize();
    }

    /** Full screen in landscape, a 16:9 strip in portrait. */
    public void updateScreenOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreen();
        } else {
            halfScreen();
        }
    }

    public void release() {
        MediaPlayer.getInstance().release();
    }

    private void applySize() {
        int width = getCurrentWidth();
        int height = fullScreen ? getCurrentHeight() : width * 9 / 16;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
        MediaPlayer.ChangeScreenSize(width, height, fullScreen ? 1 : 0);
    }

    @Override
    protected void onStopMoving() {
        MediaPlayer.MoveView(0, 0);
    }

    @Override
    protected void onZoom(int x, int y, float scale) {
        MediaPlayer.ZoomView(x, y, scale);
    }

    @Override
    protected boolean onMove(int dx, int dy) {
        return MediaPlayer.MoveView(dx, -dy) != 0;
    }

    @Override
    protected int getCurrentWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    @Override
    protected int getCurrentHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
