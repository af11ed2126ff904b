/*
 * Abstract grid adapter that keeps its own ArrayList of items, copied from the list given, and
 * calls notifyDataSetChanged after every change so the grid redraws. DynamicGridView calls
 * canReorder and reorderItems while an item is dragged, which moves the item within this list.
 * Subclasses supply the cell views.
 */
package com.cydalin.common.view.dynamicgridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A grid adapter whose items can be moved by dragging in a DynamicGridView.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {
    private final Context context;
    private final List<Object> items = new ArrayList<>();
    private int columnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
        if (items != null) {
            // Copies the elements, so later changes to the caller's list are not seen here.
            this.items.addAll(items);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces all items.
     */
    public void set(List<?> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void add(Object item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        // Removes the first item equal to the argument; if none matches the list stays the same.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The items in their current order (a live list).
     */
    public List<Object> getItems() {
        // Returns the list itself, so changes made through it skip notifyDataSetChanged.
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID comes from object identity, so an item keeps its ID when it moves, which is what
        // hasStableIds promises.
        return System.identityHashCode(items.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        notifyDataSetChanged();
    }

    @Override
    public boolean canReorder(int position) {
        // Any index inside the list may be moved.
        return position >= 0 && position < items.size();
    }

    /**
     * Moves the item at originalPosition to newPosition; the ones between shift by one.
     */
    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        if (originalPosition == newPosition || !canReorder(originalPosition) || !canReorder(newPosition)) {
            return;
        }
        // Remove, then insert: [A,B,C,D] moving 0 to 2 gives [B,C,D] and then [B,C,A,D].
        // newPosition was checked against the old size, which is at most the new size, so the
        // insert index is always valid.
        Object moved = items.remove(originalPosition);
        items.add(newPosition, moved);
        notifyDataSetChanged();
    }
}
