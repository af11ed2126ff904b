/*
 * Wraps another RecyclerView adapter and adds fixed header views before its items and footer views
 * after them. Positions fall into three ranges: headers first, then the inner items shifted by the
 * header count, then footers. Header and footer views are stored in sparse arrays keyed by their
 * view type. onCreateViewHolder finds them by that type, onBindViewHolder skips them, and every
 * other position goes to the inner adapter with the header offset removed.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.collection.SparseArrayCompat;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    private RecyclerView.Adapter innerAdapter;
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();

    /**
     * Holder whose itemView is the stored header or footer view itself, so there is nothing to
     * bind later.
     */
    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public HeaderFooterViewHolder(Context context, View view) {
            super(view);
        }

        public static HeaderFooterViewHolder create(Context context, View view) {
            return new HeaderFooterViewHolder(context, view);
        }
    }

    public HeaderFooterAdapter(RecyclerView.Adapter gVar) {
        this.innerAdapter = gVar;
    }

    private int getInnerCount() {
        return this.innerAdapter.getItemCount();
    }

    // Footer view types start at 200000 to stay apart from the inner adapter's types.
    public void addFooter(View view) {
        SparseArrayCompat<View> hVar = this.footerViews;
        // The key is the footer count before insertion plus 200000, so the first footer gets type
        // 200000 and the second 200001.
        hVar.put(hVar.size() + 200000, view);
    }

    public int getFooterCount() {
        return this.footerViews.size();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getInnerCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return this.headerViews.keyAt(position);
        }
        if (isFooterPosition(position)) {
            // The footer index is the position minus headers and inner items. With 2 headers and 5
            // items, position 8 gives index 1, which is type 200001.
            return this.footerViews.keyAt((position - getHeaderCount()) - getInnerCount());
        }
        return this.innerAdapter.getItemViewType(position - getHeaderCount());
    }

    public boolean isFooterPosition(int position) {
        // Any position at or past headers plus inner items counts as a footer, so callers must
        // stay below getItemCount.
        return position >= getHeaderCount() + getInnerCount();
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return;
        }
        this.innerAdapter.onBindViewHolder(viewHolder, position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Header keys are checked before footer keys, and a type found in neither array is created
        // by the inner adapter.
        if (this.headerViews.get(viewType) != null) {
            return HeaderFooterViewHolder.create(viewGroup.getContext(), this.headerViews.get(viewType));
        }
        if (this.footerViews.get(viewType) != null) {
            return HeaderFooterViewHolder.create(viewGroup.getContext(), this.footerViews.get(viewType));
        }
        return this.innerAdapter.onCreateViewHolder(viewGroup, viewType);
    }

    public int getHeaderCount() {
        return this.headerViews.size();
    }
}
