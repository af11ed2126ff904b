/*
 * Filter list of zone groups supplied by the family device service, where an item's checked state
 * is matched by groupId. The base class holds the items and the checked list; this class supplies
 * the display text, the check test, the data source, the removal on uncheck and the title.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.room.util.RoomUtils;

import app.component.AppServices;

import java.util.List;

public class ZoneFilterView extends BaseFilterView<ZoneGroup> {

    public ZoneFilterView(Context context) {
        super(context);
    }

    public ZoneFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getItemText(int position) {
        // An empty or missing list yields empty text instead of indexing into it.
        return items==null || items.isEmpty() ? "" : RoomUtils.getGroupDisplayName(items.get(position)) ;
    }

    @Override
    public boolean isItemChecked(int position) {
        if (checkedItems==null || checkedItems.isEmpty()) {
            return false;
        }
        ZoneGroup item = getItem(position);
        for (ZoneGroup checkedItem : checkedItems) {
            if (item.groupId == checkedItem.groupId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<ZoneGroup> getItemList() {
        return AppServices.getFamilyDeviceService().getAllZones();
    }

    @Override
    public void onItemUnchecked(ZoneGroup item) {
        // Only the last checked entry with the same groupId is removed; an item with no match
        // leaves the list unchanged.
        int removePos = -1;
        for (int i = 0; i < checkedItems.size(); i++) {
            if (item.groupId == checkedItems.get(i).groupId) {
                removePos = i;
            }
        }
        if (removePos != -1) {
            checkedItems.remove(removePos);
        }
    }

    @Override
    public int getTitleName() {
        return R.string.dev_list_zone_filer;
    }
}
