/*
 * Stand-in for the SwipeToLoadLayout widget library (com.aspsine.swipetoloadlayout): a header
 * that shows the refreshing state.
 */
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
