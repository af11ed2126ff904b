package com.cydalin.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.collection.SparseArrayCompat;

/**
 * Positions run headers first, then the inner adapter's items, then footers; inner positions are
 * shifted down by the header count before being passed on.
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    private RecyclerView.Adapter innerAdapter;
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();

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
    public int getItemViewType(int i2) {
        if (isHeaderPosition(i2)) {
            return this.headerViews.keyAt(i2);
        }
        if (isFooterPosition(i2)) {
            // Footer index is the position minus headers and inner items, e.g. with 1 header and 5
            // items, position 6 is footer 0.
            return this.footerViews.keyAt((i2 - getHeaderCount()) - getInnerCount());
        }
        return this.innerAdapter.getItemViewType(i2 - getHeaderCount());
    }

    /**
     * Any position at or past headers plus inner items counts as a footer; there is no upper bound
     * check here.
     */
    public boolean isFooterPosition(int i2) {
        return i2 >= getHeaderCount() + getInnerCount();
    }

    public boolean isHeaderPosition(int i2) {
        return i2 < getHeaderCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i2) {
        // Header and footer holders wrap fixed views, so there is nothing to bind.
        if (isHeaderPosition(i2) || isFooterPosition(i2)) {
            return;
        }
        this.innerAdapter.onBindViewHolder(viewHolder, i2 - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i2) {
        // A view type is checked against headers, then footers; only unmatched types reach the
        // inner adapter, so its types must not collide with footer types.
        if (this.headerViews.get(i2) != null) {
            return HeaderFooterViewHolder.create(viewGroup.getContext(), this.headerViews.get(i2));
        }
        if (this.footerViews.get(i2) != null) {
            return HeaderFooterViewHolder.create(viewGroup.getContext(), this.footerViews.get(i2));
        }
        return this.innerAdapter.onCreateViewHolder(viewGroup, i2);
    }

    public int getHeaderCount() {
        return this.headerViews.size();
    }
}
