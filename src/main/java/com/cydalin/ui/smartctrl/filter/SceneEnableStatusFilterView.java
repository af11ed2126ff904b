/*
 * Filter view offering two scene states, with 1 labelled as enabled-normal and 0 as exception,
 * built on BaseFilterView's item and checked-item lists. getItemList supplies the values and
 * getItemText labels them. isItemChecked and onItemUnchecked match entries in checkedItems against
 * the item.
 */
package com.cydalin.ui.smartctrl.filter;

import android.content.Context;
import android.util.AttributeSet;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.view.BaseFilterView;

import java.util.ArrayList;
import java.util.List;

/**
 *  场景启用状态筛选
 */
public class SceneEnableStatusFilterView extends BaseFilterView<Integer> {

    public SceneEnableStatusFilterView(Context context) {
        super(context);
    }

    public SceneEnableStatusFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getItemText(int position) {
        if(this.items == null || this.items.isEmpty())
            return "";
        // Any value other than 1 gets the exception label.
        if(this.items.get(position) == 1)
        return ResourceUtils.getString(R.string.zone_scene_enable_normal);
        return ResourceUtils.getString(R.string.zone_scene_exception);
    }

    @Override
    public boolean isItemChecked(int position) {
        if (this.checkedItems == null || this.checkedItems.isEmpty()) return false;
        int item = getItem(position);
        // elem is unboxed against the int item, so equal values match even when they are different
        // Integer objects.
        for (Integer elem : this.checkedItems) {
            if (elem == item) return true;
        }
        return false;
    }

    @Override
    public List<Integer> getItemList() {
        List<Integer> itemList = new ArrayList<Integer>();
            itemList.add(1);
            itemList.add(0);
        return itemList;
    }

    @Override
    public void onItemUnchecked(Integer item) {

        int index = -1;
        // The loop keeps the last matching index, and remove(int) then drops that entry by
        // position rather than by value.
        for (int i=0; i<this.checkedItems.size();i++) {
            if (item == this.checkedItems.get(i)) {
                index = i;
            }
        }
        if (index != -1) {
            this.checkedItems.remove(index);
        }
    }

    @Override
    public int getTitleName() {
        return R.string.dev_list_status_filer;
    }
}
