package com.cydalin.ui.filter;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.smessage.bean.MessageQueryParams;
import com.cydalin.spotmau.R;

import java.util.List;

/**
 * A filter page: its items in groups (a header, an "all" item, then the choices, all choices of a
 * group sharing one key) and how the selection is written into a message query. Within a group
 * the "all" item and the choices exclude each other.
 */
public abstract class BaseFilterProvider {

    protected final String title;
    protected List<FilterItem> items;

    public BaseFilterProvider(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<FilterItem> getItems() {
        if (items == null) {
            items = buildItems();
        }
        return items;
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
    }

    public abstract List<FilterItem> buildItems();

    public abstract void applyToMessage(MessageQueryParams params);

    /**
     * Checking "all" clears the group's choices; checking a choice clears "all"; a group left
     * with nothing checked falls back to "all".
     */
    public void onItemChecked(List<FilterItem> items, int position, boolean checked) {
        FilterItem item = items.get(position);
        if (item.isHeader) {
            return;
        }
        item.selected = checked;
        boolean anyChoice = false;
        FilterItem all = null;
        for (FilterItem other : items) {
            if (other == item || other.isHeader || !sameKey(other, item)) {
                continue;
            }
            if (other.isBoundary) {
                all = other;
                if (checked && !item.isBoundary) {
                    other.selected = false;
                }
            } else {
                if (checked && item.isBoundary) {
                    other.selected = false;
                }
                anyChoice |= other.selected;
            }
        }
        if (!item.isBoundary && !checked && !anyChoice && all != null) {
            all.selected = true;
        }
        if (item.isBoundary && !checked && !anyChoice) {
            item.selected = true;
        }
    }

    /**
     * Single choice: selects the item at position and clears the others of its group.
     */
    public void selectItem(List<FilterItem> items, int position, String value) {
        FilterItem chosen = items.get(position);
        for (FilterItem other : items) {
            if (!other.isHeader && sameKey(other, chosen)) {
                other.selected = other == chosen;
            }
        }
        chosen.value = value;
    }

    public FilterItem createHeader(String text) {
        FilterItem item = new FilterItem();
        item.text = text;
        item.isHeader = true;
        return item;
    }

    /**
     * The group's "all" item, selected at first.
     */
    public FilterItem createAllItem(String key) {
        FilterItem item = new FilterItem();
        item.text = ResourceUtils.getString(R.string.filter_all);
        item.key = key;
        item.isBoundary = true;
        item.selected = true;
        return item;
    }

    public FilterItem createItem(String text, String value, String key) {
        FilterItem item = new FilterItem();
        item.text = text;
        item.value = value;
        item.key = key;
        return item;
    }

    private static boolean sameKey(FilterItem a, FilterItem b) {
        return a.key != null && a.key.equals(b.key);
    }
}
