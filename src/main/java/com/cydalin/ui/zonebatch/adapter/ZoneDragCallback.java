/*
 * Configures ItemTouchHelper for vertical dragging only, with swiping and long-press dragging
 * turned off, so a drag starts only when startDrag is called on the helper. onMove passes the
 * source and target adapter positions to the ItemMoveListener and always returns true, so the
 * helper treats every move as accepted. clearView reports the end of the drag to the same listener
 * after the default cleanup.
 */
package com.cydalin.ui.zonebatch.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ZoneDragCallback extends ItemTouchHelper.Callback {
    public ItemMoveListener listener;

    public ZoneDragCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only up and down movement is allowed, and a swipe flag of 0 disables swiping.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The listener must update both the data and the adapter; nothing is moved when no
        // listener is set.
        if (listener != null)
            listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The default cleanup runs first, so the listener sees the row already restored.
        super.clearView(recyclerView, viewHolder);
        if (listener != null)
            listener.onItemSelected(recyclerView, viewHolder);
    }
}
