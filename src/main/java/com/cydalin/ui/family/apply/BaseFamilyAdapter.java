/*
 * Shared RecyclerView adapter for family rows: subclasses pick a holder per view type, and every
 * bind hands the holder its item and whether it is the last row.
 */
package com.cydalin.ui.family.apply;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;

import java.util.List;

public abstract class BaseFamilyAdapter<T> extends RecyclerView.Adapter<BaseFamilyHolder<T>> {
    protected Context context;
    protected List<T> items;

    public BaseFamilyAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy and refreshes every row; a null list shows as
     * empty.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseFamilyHolder<T> holder, int position) {
        // With three items only position 2 gets last = true, which hides that row's bottom line.
        holder.bind(items.get(position), position == (items.size() - 1));
    }

    @Override
    public BaseFamilyHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public abstract BaseFamilyHolder<T> createHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    protected int getItemLayoutRes() {
        return R.layout.adapter_family_base;
    }
}
