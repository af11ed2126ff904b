/*
 * Caches each child view of a row the first time it is looked up by id, so later binds of a
 * recycled holder skip the tree search. Every setter goes through getView, changes that child, and
 * returns the holder, so an adapter can chain several changes on one row. The cache is never
 * cleared, which holds because a holder keeps the same item view across binds.
 */
package com.cydalin.ui.view.recycler;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler holder that finds its child views by id once and keeps them, with setters that act
 * on a child by id. Each setter returns the holder so calls can be chained.
 */
public class BaseSelectViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id. An id that is absent from the item view is stored as null, so every later
     * call for that id searches again.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public BaseSelectViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // First request for this id: search the item view once and remember the result.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so the caller's expected type is not verified here. A mismatch,
        // such as setText on an id that is not a TextView, fails as a ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public BaseSelectViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseSelectViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /**
     * Hidden views are GONE, not INVISIBLE.
     */
    public BaseSelectViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseSelectViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseSelectViewHolder setBackground(int viewId, Drawable drawable) {
        getView(viewId).setBackground(drawable);
        return this;
    }

    public BaseSelectViewHolder setBackgroundRes(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public BaseSelectViewHolder setBackgroundResource(int viewId, int resId) {
        // Same as setBackgroundRes; both names lead to one implementation.
        return setBackgroundRes(viewId, resId);
    }

    public BaseSelectViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
