package com.cydalin.ui.ipc.adapter;

/**
 * Told which row of a selectable list was tapped.
 */
public interface OnListItemClickedListener {
    void onListItemClicked(int position);
}
