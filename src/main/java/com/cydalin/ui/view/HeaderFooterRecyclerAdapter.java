/*
 * RecyclerView adapter that places registered header views before, and footer views after, the
 * items supplied by a subclass, and translates adapter positions into content positions for it.
 * Header and footer views are held in sparse arrays keyed by their view type. onCreateViewHolder
 * can therefore tell them from content types by lookup, and they are never bound.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 支持添加Header、Footer的RecyclerView.Adapter
 */
public abstract class HeaderFooterRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keys 100000, 100001 and so on in insertion order; each key is the view type of that header.
     */
    private SparseArrayCompat<View> headers = new SparseArrayCompat<>();

    /**
     * Keys 200000, 200001 and so on for footers.
     */
    private SparseArrayCompat<View> footers = new SparseArrayCompat<>();

    private boolean isHeaderPosition(int pos) {
        return pos < getHeaderCount();
    }

    private boolean isFooterPosition(int pos) {
        // For example, 2 headers and 5 items make position 7 and later footers.
        return pos >= getHeaderCount() + getRealCount();
    }

    private int getRealCount() {
        // Content count comes from getContentItemCount, not from the total getItemCount, which adds
        // headers and footers.
        return getContentItemCount();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    /**
     * 添加header
     * @param header
     */
    public void addHeader(View header) {
        // The key is the current count plus 100000, so content view types must stay clear of these
        // ranges; no change is notified here.
        headers.put(headers.size() + 100000, header);
    }

    /**
     * 添加footer
     * @param footer
     */
    public void addFooter(View footer) {
        footers.put(footers.size() + 200000, footer);
    }

    public void removeAllFooters() {
        footers.clear();
        // Full refresh, since every position after the content changes.
        notifyDataSetChanged();
    }

    /**
     * Get item type
     * @param position
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // keyAt(position) works because header keys grow in insertion order; position 1 gives
            // 100001.
            return headers.keyAt(position);
        } else if (isFooterPosition(position)) {
            // With 2 headers and 5 items, position 7 maps to footer index 0, type 200000.
            return footers.keyAt(position - getHeaderCount() - getRealCount());
        } else {
            // Content types come from the subclass with the header offset removed; position 3 asks
            // getItemType(1).
            return getItemType(position - getHeaderCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer types are resolved first; any other type is treated as a content type.
        if (headers.get(viewType) != null) {
            return HeaderFooterViewHolder.create(parent.getContext(), headers.get(viewType));
        }

        if (footers.get(viewType) != null) {
            return HeaderFooterViewHolder.create(parent.getContext(), footers.get(viewType));
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // Header and footer views arrive ready, so there is nothing to bind.
        if (isHeaderPosition(position)) {
            return;
        }

        if (isFooterPosition(position)) {
            return;
        }

        bindItemViewHolder(viewholder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getRealCount();
    }

    /**
     * 创建内容项的ViewHolder
     * @param parent
     * @param viewType
     */
    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * 绑定内容项的ViewHolder
     * @param viewholder
     * @param position 内容项的位置
     */
    public abstract void bindItemViewHolder(RecyclerView.ViewHolder viewholder, int position);

    /**
     * 返回内容项的类型
     * @param position 内容项的位置
     */
    public abstract int getItemType(int position);

    /**
     * 返回内容项的数量
     */
    public abstract int getContentItemCount();

    /**
     * header 和 footer 的ViewHolder
     */
    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * context is not used.
         */
        public HeaderFooterViewHolder(Context context, View view) {
            super(view);
        }

        public static HeaderFooterViewHolder create(Context context, View view) {
            return new HeaderFooterViewHolder(context, view);
        }
    }
}
