/*
 * Stand-in for the SwipeToLoadLayout widget library (com.aspsine.swipetoloadlayout): the steps a
 * refresh header or load-more footer is told about by SwipeToLoadLayout.
 */
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    /** A pull starts. */
    void onPrepare();

    /** The view is pulled to y pixels; isComplete once released past its height. */
    void onMove(int y, boolean isComplete, boolean automatic);

    /** The finger is lifted past the trigger height. */
    void onRelease();

    /** Loading has finished; the view is about to scroll away. */
    void onComplete();

    /** The view is back at rest. */
    void onReset();
}
