package com.cydalin.ui.zonebatch.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Receives drag events: each step of a move as adapter positions, then the end of the drag.
 */
public interface ItemMoveListener {
    /**
     * 拖拽移动列表项时回调
     *
     * @param source 原点位置
     * @param target 目标点位置
     */
    void onItemMoved(int source, int target);

    /**
     * 拖拽交互结束时回调
     */
    void onItemSelected(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
}
