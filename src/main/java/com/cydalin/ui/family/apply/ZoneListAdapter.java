package com.cydalin.ui.family.apply;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.settings.activity.WidgetActivity;
import com.cydalin.ui.zone.bean.ZoneDevViewHolder;
import com.cydalin.ui.zone.bean.ZoneSceneListItem;
import com.cydalin.ui.zonebatch.adapter.ItemRemoveListener;

import java.util.List;

public class ZoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemRemoveListener {
    private List<Object> items;
    private WidgetActivity activity;
    private ItemTouchHelper viewPool;

    public ZoneListAdapter(WidgetActivity activity, List<Object> items, ItemTouchHelper viewPool) {
        this.activity = activity;
        // The list is kept by reference, so removals here also change the caller's list.
        this.items = items;
        this.viewPool = viewPool;
    }

    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only ever yields 0 or 1, so one of these two branches always applies.
        if (viewType == 0) {
            holder = new ZoneDevViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.zone_dev_list_item, parent, false), null, viewPool);
        } else if (viewType == 1) {
            holder = new ZoneSceneListItem(activity, LayoutInflater.from(activity).inflate(R.layout.zone_scene_list_item, parent, false), null, viewPool);
        }
        return holder;
    }

    public List<Object> getItems() {
        return items;
    }

    public int countLockDevices() {
        // 是否有多个门锁
        int count = 0;
        // Counts DoorLock and SmartDoorDevice entries together; one of each gives 2.
        for (Object obj :
                items) {
            if (obj instanceof DoorLock) {
                count++;
            } else if (obj instanceof SmartDoorDevice) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onItemRemoved(Object item) {
        // List.remove takes out the first element that equals item.
        items.remove(item);
        notifyDataSetChanged(); // 移除后刷新
        // Passes true only when the removal left the list empty.
        activity.setAddVisible(items.isEmpty());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ZoneDevViewHolder) {
            ZoneDevViewHolder devViewHolder = (ZoneDevViewHolder) holder;
            // The second argument is false only for the last row; with 3 items, positions 0 and 1
            // get true and position 2 gets false. The last argument is true when the list holds
            // more than one lock, and the whole list is rescanned on every bind.
            devViewHolder.bind((DeviceBase) items.get(position), position != items.size() - 1, viewPool, countLockDevices() > 1 ? true : false);
            devViewHolder.setItemDelListener(this);
        } else if (holder instanceof ZoneSceneListItem) {
            ZoneSceneListItem sceneViewHolder = (ZoneSceneListItem) holder;
            sceneViewHolder.bind((ControlScene) items.get(position), position != items.size() - 1, viewPool);
            sceneViewHolder.setItemDelListener(this);
        }
    }


    @Override
    public int getItemViewType(int position) {
        int type = 0;
        Object obj = items.get(position);
        // An object of neither type keeps the default type 0.
        if (obj instanceof DeviceBase) {
            type = 0;
        } else if (obj instanceof ControlScene) {
            type = 1;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }


}
