/*
 * Adapts one list of either devices or control scenes for a sortable RecyclerView, and picks the
 * row type for the whole list from its first element. setData decides that type and refreshes the
 * list. onCreateViewHolder and onBindViewHolder then cast holders and items to match it. Each
 * bound holder gets this adapter as its remove listener, so a delete in a row comes back through
 * onItemRemoved, and every holder shares the same ItemTouchHelper.
 */
package com.cydalin.ui.devicesort;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.bean.DeviceSortViewHolder;
import com.cydalin.ui.zone.bean.ZoneSceneListItem;
import com.cydalin.ui.zonebatch.adapter.ItemRemoveListener;

import java.util.List;

/**
 * 场景/设备列表
 */
public class SceneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemRemoveListener {

    private BaseActivity activity;
    private List<?> items;
    private ItemTouchHelper itemCallback;
    /**
     * True when the last non-empty list passed to setData began with a DeviceBase. An empty or
     * null list keeps the previous value, and every item must share the first item's type for the
     * casts at bind time.
     */
    private boolean hasDeviceItems;

    public SceneListAdapter(BaseActivity activity, ItemTouchHelper itemCallback) {

        this.activity = activity;
        this.itemCallback = itemCallback;
    }

    public void setData(List<?> data) {

        if (data != null && !data.isEmpty()) {
            hasDeviceItems = (data.get(0) instanceof DeviceBase);
        }

        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        if (hasDeviceItems) {
            viewHolder = new DeviceSortViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.dev_sort_list_item, parent, false), itemCallback);
        } else {
            // Scene rows are built with deletion turned on, which matches the remove listener set
            // on them at bind time.
            ZoneSceneListItem zoneViewHolder = new ZoneSceneListItem(activity, LayoutInflater.from(activity).inflate(R.layout.zone_scene_list_item, parent, false),null, itemCallback);
            zoneViewHolder.setNeedDel(true);
            viewHolder = zoneViewHolder;
        }

        return viewHolder;
    }

    public List<?> getData() {
        return this.items;
    }

    @Override
    public void onItemRemoved(Object object) {
        // Removes by equals from the list given to setData, so that list must be mutable. The
        // whole list is then redrawn so the positions and edge flags passed at bind are
        // recomputed.
        items.remove(object);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Device rows get position == 0 and position == last as two flags. With 3 items, position
        // 0 gets true and false, and position 2 gets false and true.
        if (hasDeviceItems) {

            ((DeviceSortViewHolder) holder).bind((DeviceBase) items.get(position), true, itemCallback, position == 0, position == items.size()-1);
            ((DeviceSortViewHolder) holder).setItemDelListener(this);

        } else {

            ZoneSceneListItem zoneViewHolder = (ZoneSceneListItem) holder;
            // Scene rows get true for every row except the last. With 3 items, positions 0 and 1
            // pass true and position 2 passes false.
            zoneViewHolder.bind((ControlScene) items.get(position), position != items.size()-1, itemCallback);
            zoneViewHolder.setItemDelListener(this);

        }
    }

    @Override
    public int getItemCount() {

        // A null list, as before the first setData, shows as empty.
        return items == null ? 0 : items.size();
    }
}
