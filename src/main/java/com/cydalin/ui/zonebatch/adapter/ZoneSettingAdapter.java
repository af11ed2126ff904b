/*
 * Binds a list of zones, each with a selected flag and a last-row flag. A zone counts as selected
 * when its groupId equals the selected id, or when that id is 0 and the zone is a fixed zone. The
 * change listener is handed to each row holder when the holder is created. setZones and
 * setSelectedZoneId both redraw every row.
 */
package com.cydalin.ui.zonebatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.zone.bean.ZoneSettingListItem;

import java.util.List;

public class ZoneSettingAdapter extends RecyclerView.Adapter<ZoneSettingListItem> {
    private Context context;
    private List<ZoneGroup> zones;
    private int selectedZoneId;
    private ZoneSettingListItem.OnZoneSelectChangedListener selectionListener;

    public ZoneSettingAdapter(Context context, List<ZoneGroup> zones, int selectedZoneId) {
        this.context = context;
        this.zones = zones;
        this.selectedZoneId = selectedZoneId;
    }

    @Override
    public ZoneSettingListItem onCreateViewHolder(ViewGroup parent, int viewType) {
        ZoneSettingListItem item = new ZoneSettingListItem(context,
                LayoutInflater.from(context).inflate(R.layout.zone_setting_list_item, parent, false));
        // The listener is copied into the holder at creation, so set it before the list is laid
        // out; holders that already exist keep the old listener.
        item.setOnZoneSelectChangedListener(selectionListener);
        return item;
    }

    @Override
    public void onBindViewHolder(ZoneSettingListItem holder, int position) {
        SpLogger.logDebug("ZoneSettingListAdapter", "changeItemList:position=" + position + " mZoneList=" + zones);
        if (zones == null || zones.isEmpty())
            return;

        ZoneGroup z = zones.get(position);
        if (z == null)
            return;

        boolean selected = isZoneSelected(z);
        // Flags only the final row; with 4 zones, only position 3 gets true.
        int elementType = getItemCount() - 1;
        boolean viewLine = position == elementType;
        holder.bind(z, selected, viewLine);
    }

    /**
     * A selected id of 0 marks fixed zones as selected, as well as any zone whose groupId is 0.
     */
    private boolean isZoneSelected(ZoneGroup z) {
        // 这里要考虑是否选择了全屋
        return selectedZoneId == z.groupId ||
                selectedZoneId == 0 && AppServices.getFamilyDeviceService().isFixedZone(z);
    }

    @Override
    public int getItemCount() {
        if (zones == null)
            return 0;
        return zones.size();
    }

    public void setZones(List<ZoneGroup> zones) {
        this.zones = zones;
        this.notifyDataSetChanged();
    }

    public void setOnZoneSelectChangedListener(ZoneSettingListItem.OnZoneSelectChangedListener selectListener) {
        this.selectionListener = selectListener;
    }

    /**
     * Redraws every row so that the previous and new selections both update.
     */
    public void setSelectedZoneId(int selectedZoneId) {
        this.selectedZoneId = selectedZoneId;
        this.notifyDataSetChanged();
    }
}
