/*
 * Turns touch gestures on a view into player callbacks; the wrapped GestureDetector reports to
 * this listener, so events reach it only when they are fed to getDetector(). Taps go to the click
 * listener. Flings of more than 100 pixels along the dominant axis go to the direction listener,
 * and only while the handler is enabled.
 */
package com.cydalin.core.av;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.core.av.interfaces.IMediaPlayer;

public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    private final View view;
    private final GestureDetector detector;

    private boolean enabled = true;
    private IMediaPlayer.ViewDirectionListener swipeListener;
    private IMediaPlayer.ViewClickListener tapListener;

    public GestureHandler(View view) {
        this.view = view;
        this.detector = new GestureDetector(this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (tapListener != null) {
            tapListener.onClick(view);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (enabled && swipeListener != null) {
            float disX = e2.getX() - e1.getX();
            float disY = e2.getY() - e1.getY();
            // The axis with the larger displacement wins, and equal displacement triggers nothing.
            // A move from x=300 to x=150 reports Right, while x=150 to x=300 reports Left;
            // vertically, an upward move reports Down and a downward move reports Up.
            if (Math.abs(disX) - Math.abs(disY) > 0) {
                // 水平方向滑动
                if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 0) {
                    swipeListener.onDirectionChanged(view, DirectionType.Right);
                } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 0) {
                    swipeListener.onDirectionChanged(view, DirectionType.Left);
                }
            } else if (Math.abs(disX) - Math.abs(disY) < 0) {
                // 垂直方向滑动
                if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 0) {
                    swipeListener.onDirectionChanged(view, DirectionType.Down);
                } else if (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 0) {
                    swipeListener.onDirectionChanged(view, DirectionType.Up);
                }
            }
            // The fling is consumed whenever the handler is enabled and a listener is set, even if
            // no direction passed the threshold.
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (tapListener != null) {
            tapListener.onLongClick(view);
        }
        return true;
    }

    public void setSwipeListener(IMediaPlayer.ViewDirectionListener listener) {
        this.swipeListener = listener;
    }

    public void setTapListener(IMediaPlayer.ViewClickListener listener) {
        this.tapListener = listener;
    }

    public GestureDetector getDetector() {
        return detector;
    }
}
