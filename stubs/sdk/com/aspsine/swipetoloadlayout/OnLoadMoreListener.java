/*
 * Stand-in for the SwipeToLoadLayout widget library (com.aspsine.swipetoloadlayout): called when
 * the user pulls the layout up far enough at the end of the list, or setLoadingMore(true).
 */
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
