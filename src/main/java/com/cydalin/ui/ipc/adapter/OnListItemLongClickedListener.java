package com.cydalin.ui.ipc.adapter;

/**
 * Told which row of a selectable list was long pressed.
 */
public interface OnListItemLongClickedListener {
    void onListItemLongClicked(int position);
}
