/*
 * Base for the small nested lists: every row inflates the same adapter_asr_same_dev layout into a
 * DevItemHolder, and subclasses supply only onBindViewHolder over the items list that setItems
 * fills.
 */
package com.cydalin.ui.asr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;

import java.util.ArrayList;

public abstract class AsrBaseAdapter<T> extends RecyclerView.Adapter<DevItemHolder> {
    protected ArrayList<T> items;
    
    /**
     * Copies the given entries into this adapter's own list, so later changes to the caller's list
     * do not show; null is ignored and keeps the old items, and nothing is notified here.
     */
    public void setItems(ArrayList<T> list) {
        if (list == null) return;
        if (items == null)
            items = new ArrayList<>();
        items.clear();
        items.addAll(list);
    }
    
    @NonNull @Override public DevItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_asr_same_dev, parent, false);
        return new DevItemHolder(itemView);
    }
    
    @Override public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
