/*
 * Stand-in for the SwipeToLoadLayout widget library (com.aspsine.swipetoloadlayout): a footer
 * that shows the loading-more state.
 */
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
