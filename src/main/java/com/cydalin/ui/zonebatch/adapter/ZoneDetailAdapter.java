/*
 * Shows a zone's contents in a RecyclerView built from one mixed list: a ZoneGroupItem header,
 * DeviceBase and ControlScene rows, and a ZoneRowType footer, with the view type chosen by each
 * item's class. Device and scene rows receive the ItemTouchHelper for dragging and this adapter as
 * their remove listener. Removing a row drops it from the shared list and switches on delete mode.
 * A footer click of type 5 then either saves the remaining list through HomeZoneManager behind a
 * loading dialog, or, when nothing was removed, simply opens the frequently used screen.
 */
package com.cydalin.ui.zonebatch.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.AppNavigator;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.zone.bean.FooterViewHolder;
import com.cydalin.ui.zone.bean.ZoneDevViewHolder;
import com.cydalin.ui.zone.bean.ZoneGroupItem;
import com.cydalin.ui.zone.bean.ZoneHeaderViewHolder;
import com.cydalin.ui.zone.bean.ZoneRowType;
import com.cydalin.ui.zone.bean.ZoneSceneListItem;

import java.util.List;

public class ZoneDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemRemoveListener, FooterViewHolder.FooterClickListener {
    private Context context;
    private ZoneGroup zone;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set to true by the first row removal; confirmDelete uses it to decide whether any saving is
     * needed.
     */
    private boolean deleteMode = false;
    private List<Object> items;

    public ZoneDetailAdapter(Context context, ZoneGroup zone, List<Object> items, ItemTouchHelper itemTouchHelper) {
        this.context = context;
        this.items = items;
        this.zone = zone;
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types: 0 is the header, 1 a device, 2 a scene and 3 the footer, matching
        // getItemViewType.
        if (viewType == 0) {
            return new ZoneHeaderViewHolder(context, LayoutInflater.from(context)
                    .inflate(R.layout.header_zone_detail, parent, false));
        } else if (viewType == 1) {
            return new ZoneDevViewHolder(context, LayoutInflater.from(context)
                    .inflate(R.layout.zone_dev_list_item, parent, false), zone, itemTouchHelper);
        } else if (viewType == 2) {
            return new ZoneSceneListItem(context, LayoutInflater.from(context)
                    .inflate(R.layout.zone_scene_list_item, parent, false), zone, itemTouchHelper);
        } else if (viewType == 3) {
            return new FooterViewHolder(context, LayoutInflater.from(context)
                    .inflate(R.layout.footer_zone_detail, parent, false), zone);
        }
        return null;
    }

    /**
     * With no removals this only navigates; otherwise it sends the whole remaining list, and when
     * the callback arrives it shows a toast (success only for code 200) and navigates whatever the
     * result.
     */
    private void confirmDelete() {
        if (!deleteMode) {
            AppNavigator.openFrequentlyUsed(context);
            return;
        }

        // The cast requires the adapter's context to be an Activity.
        final LoadingDialog dialog = new LoadingDialog((Activity) context);
        dialog.show("正在删除常用项");

        HomeZoneManager.getInstance().setHomeZoneItems(items, false, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean obj) {
                dialog.dismiss();
                ToastUtil.showShort(context, 200 == code ? "删除成功" : "删除失败");
                AppNavigator.openFrequentlyUsed(context);
            }
        });
    }

    /**
     * Counts DoorLock and SmartDoorDevice items; each device bind recounts the whole list and
     * passes whether there is more than one.
     */
    public int countLocks() {
        int num = 0;
        for (Object obj : items)
            if (obj instanceof DoorLock || obj instanceof SmartDoorDevice)
                num += 1;
        return num;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ZoneDevViewHolder) {
            final ZoneDevViewHolder dev = (ZoneDevViewHolder) holder;
            DeviceBase device = (DeviceBase) items.get(position);

            // A device or scene row shows a bottom line only when the next item is also a device
            // or scene; for the last item, looking past the end returns -1, so it has no line.
            int elementType = getItemViewType(position + 1);
            boolean bottomLine = elementType == 1 ||
                    elementType == 2;

            dev.bind(device, bottomLine, itemTouchHelper, countLocks() > 1);
            dev.setItemDelListener(this);
        } else if (holder instanceof ZoneSceneListItem) {
            final ZoneSceneListItem sce = (ZoneSceneListItem) holder;
            ControlScene scene = (ControlScene) items.get(position);

            int elementType = getItemViewType(position + 1);
            boolean bottomLine = elementType == 1 ||
                    elementType == 2;

            sce.bind(scene, bottomLine, itemTouchHelper);
            sce.setItemDelListener(this);
        } else if (holder instanceof ZoneHeaderViewHolder) {
            final ZoneHeaderViewHolder header = (ZoneHeaderViewHolder) holder;
            // The header position must hold a ZoneGroupItem, and the footer position a
            // ZoneRowType, or these casts fail.
            header.bind((ZoneGroupItem) items.get(position));
        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footer = (FooterViewHolder) holder;
            footer.bind((ZoneRowType) items.get(position));
            footer.setFooterItemClickListener(this);
        }
    }

    public List<Object> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for positions past the end so that onBindViewHolder can look one row ahead
        // safely.
        if (position >= items.size())
            return -1;
        final Object item = items.get(position);
        if (item instanceof DeviceBase)
            return 1;
        else if (item instanceof ControlScene)
            return 2;
        else if (item instanceof ZoneRowType)
            return 3;
        else if (item instanceof ZoneGroupItem)
            return 0;
        // Items of any other class get -1.
        return -1;
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Replaces the list reference, so later removals and saves act on the new list.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * The caller has already swapped the two entries in the shared list; this only moves the rows.
     */
    public void moveItem(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    public void setDeleteMode(boolean delete) {
        this.deleteMode = delete;
    }

    @Override
    public void onFooterItemClick(int type) {
        // Only footer type 5 is handled; other types are ignored.
        if (type == 5)
            confirmDelete();
    }

    @Override
    public void onItemRemoved(Object item) {
        // Removes the first element equal to the item, redraws every row because positions shift,
        // and switches on delete mode.
        items.remove(item);
        this.notifyDataSetChanged();

        deleteMode = true;
    }
}
