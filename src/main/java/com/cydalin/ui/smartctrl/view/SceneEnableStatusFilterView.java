/*
 * Filters scenes by enabled state with two values, 1 for enabled and 0 for disabled, using
 * BaseFilterView's items and checkedItems lists. It maps each value to a text resource, reports
 * whether a position's value is checked, and removes a value from the checked list when it is
 * unchecked.
 */
package com.cydalin.ui.smartctrl.view;

import com.cydalin.spotmau.R;
import android.content.Context;
import android.util.AttributeSet;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.device.view.BaseFilterView;

import java.util.ArrayList;
import java.util.List;

public class SceneEnableStatusFilterView extends BaseFilterView<Integer> {
    public SceneEnableStatusFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SceneEnableStatusFilterView(Context context) {
        super(context);
    }

    @Override
    public void onItemUnchecked(Integer item) {
        int index = -1;
        // Keeps the last matching position; with no match, the checked list is left unchanged.
        for (int i = 0; i < checkedItems.size(); i++) {
            if (item == checkedItems.get(i)) {
                index = i;
            }
        }
        if (index != -1) {
            // index is an int, so remove treats it as a position rather than as the value to
            // remove.
            checkedItems.remove(index);
        }
    }

    @Override
    public String getItemText(int position) {
        if (items == null || items.isEmpty())
            return "";

        // A value of 1 gives the enabled text; every other value gives the disabled text.
        return items.get(position) == 1
                ? ResourceUtils.getString(R.string.scene_enable)
                : ResourceUtils.getString(R.string.scene_disenable);
    }

    @Override
    public boolean isItemChecked(int position) {
        if (checkedItems == null || checkedItems.isEmpty())
            return false;

        // Compares the value at this position with each checked value; a null or empty checked
        // list has already returned false.
        int type = getItem(position);
        for (Integer t : checkedItems) {
            if (t == type) {
                return true;
            }
        }

        return false;
    }

    @Override
    public List<Integer> getItemList() {
        List<Integer> list = new ArrayList<>();
        // Enabled is listed first, then disabled.
        list.add(1);
        list.add(0);
        return list;
    }

    @Override
    public int getTitleName() {
        return R.string.scene_type;
    }
}
