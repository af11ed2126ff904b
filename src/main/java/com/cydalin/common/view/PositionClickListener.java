package com.cydalin.common.view;

/**
 * Presses on the round direction pad of CircleVideoCtrlView.
 */
public interface PositionClickListener {

    /** A side of the pad was pressed. */
    void onPositionPressed(Direction direction);

    /** The finger left the pad. */
    void onPositionReleased(Direction direction);
}
