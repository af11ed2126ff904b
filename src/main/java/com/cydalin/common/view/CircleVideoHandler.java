package com.cydalin.common.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Turns the touch messages of a CircleVideoCtrlView (0 down, 1 up, 2 move, 3 cancel) into calls
 * of its PositionClickListener. Holds the view weakly.
 */
class CircleVideoHandler extends Handler {
    static final int MSG_DOWN = 0;
    static final int MSG_UP = 1;
    static final int MSG_MOVE = 2;
    static final int MSG_CANCEL = 3;

    private final WeakReference<CircleVideoCtrlView> viewRef;

    CircleVideoHandler(CircleVideoCtrlView view) {
        super(Looper.getMainLooper());
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        CircleVideoCtrlView view = viewRef.get();
        if (view == null) {
            return;
        }
        switch (msg.what) {
            case MSG_DOWN:
                view.pressed = true;
                // the direction is worked out after the message is sent, so read it when handled
                if (view.positionListener != null && view.direction != null) {
                    view.positionListener.onPositionPressed(view.direction);
                }
                break;
            case MSG_UP:
            case MSG_CANCEL:
                if (view.pressed && view.positionListener != null && view.direction != null) {
                    view.positionListener.onPositionReleased(view.direction);
                }
                view.pressed = false;
                break;
            case MSG_MOVE:
            default:
                break;
        }
    }
}
