/*
 * Lists devices that can be bound to a zone, one ZoneDevBindBean per row, and reports which ones
 * the user ticked. Each row's holder flips isSelect on the same bean object held in items, so
 * getSelectedDevices reads the current choices straight from the list without the holders
 * reporting back.
 */
package com.cydalin.ui.zone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.zone.holder.ZoneDevBindBean;
import com.cydalin.ui.zone.holder.ZoneDevBindHolder;

import java.util.ArrayList;
import java.util.List;

public class ZoneDevBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    private List<Object> items;

    /**
     * Returned for every position; onCreateViewHolder ignores it and always builds the same row.
     */
    private int itemType = 0;

    public ZoneDevBindAdapter(Context context, int itemType) {
        this.context = context;
        this.itemType = itemType;
    }

    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_zone_dev_bind, parent, false);
        return new ZoneDevBindHolder(view);
    }

    /**
     * Only the first row gets true as its top-line flag, and every element must be a
     * ZoneDevBindBean or the cast fails.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ZoneDevBindHolder) holder).bind((ZoneDevBindBean) items.get(position), position == 0);
    }

    /**
     * Returns null when no list was set or it is empty, otherwise the devices of the selected
     * beans, which may be an empty list; non-bean elements are skipped.
     */
    public List<Object> getSelectedDevices() {
        if (items != null && !items.isEmpty()) {
            List<Object> checkItems = new ArrayList<>();
            for (Object item : items) {
                if (item instanceof ZoneDevBindBean) {
                    ZoneDevBindBean bindBean = (ZoneDevBindBean) item;
                    if (bindBean.isSelect) {
                        checkItems.add(bindBean.device);
                    }
                }
            }
            return checkItems;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return itemType;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
