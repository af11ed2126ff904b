package com.cydalin.common.view.wheelselection;

import java.util.Arrays;
import java.util.List;

/**
 * The texts shown by a WheelView, one per row.
 */
public class WheelAdapter {
    private final List<String> items;

    public WheelAdapter(String[] items) {
        this(items == null ? null : Arrays.asList(items));
    }

    public WheelAdapter(List<String> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The text of a row, or null outside the rows.
     */
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return items.get(index);
    }
}
