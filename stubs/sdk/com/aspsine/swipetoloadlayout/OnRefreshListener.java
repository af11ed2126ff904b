/*
 * Stand-in for the SwipeToLoadLayout widget library (com.aspsine.swipetoloadlayout, not served by
 * Maven Central): called when the user pulls the layout down far enough, or setRefreshing(true).
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
