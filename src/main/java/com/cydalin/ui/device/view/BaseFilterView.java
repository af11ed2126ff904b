/*
 * Abstract checkbox grid: subclasses supply the item list, title, item text and checked state by
 * position, and the view places the items two per row in ItemLineView rows below a title. setData
 * replaces the items and rebuilds every row, and setCheckedList replaces the checked list and
 * rebuilds. Ticking a box adds the item to checkedItems if the subclass reports it unchecked,
 * while unticking passes the item to onItemUnchecked. checkedItems is therefore shared state kept
 * by both this class and the subclass.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFilterView<T> extends LinearLayout {

    /**
     * Rows add to this list, but removing items is left to onItemUnchecked; setCheckedList swaps
     * the reference instead of copying the list.
     */
    protected List<T> checkedItems = new ArrayList<>();
    protected List<T> items;
    private LinearLayout itemContainer;
    private TextView titleView;

    /**
     * This constructor does not call getItemList, so rows appear only after setData.
     */
    public BaseFilterView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_dev_filter, this);
        itemContainer = (LinearLayout) rootView.findViewById(R.id.filter_layout);
        titleView = (TextView) rootView.findViewById(R.id.fitler_title);
        // getTitleName runs during the base constructor, so a subclass must not rely on its own
        // instance fields when it returns the title.
        titleView.setText(getTitleName());
    }

    private void removeItemRows() {
        int childCount = itemContainer.getChildCount();
        // The container's first child is always kept and every row after it is removed; with zero
        // or one child there is nothing to remove.
        if (childCount <= 1) return;
        itemContainer.removeViews(1, childCount - 1);
    }

    private void rebuildItemRows() {
        removeItemRows();

        // For example, 5 items give 2 full rows, for positions 0 to 3, and 5 % 2 = 1 gives a third
        // row holding only position 4.
        int rowCount = items.size() / 2;
        for (int i = 0; i < rowCount; ++i) {
            ItemLineView lineView = new ItemLineView(getContext(), i, 2);
            itemContainer.addView(lineView);
        }

        int columnCount = items.size() % 2;
        if (columnCount > 0) {
            ItemLineView lineView = new ItemLineView(getContext(), rowCount, columnCount);
            itemContainer.addView(lineView);
        }
    }

    protected void refreshItems() {
        setData(items);
    }

    public abstract List<T> getItemList();

    public abstract int getTitleName();

    public abstract String getItemText(int position);

    public abstract boolean isItemChecked(int position);

    public abstract void onItemUnchecked(T t);

    public List<T> getCheckedItemList() {
        return checkedItems;
    }

    public void setCheckedList(List<T> checkedList) {
        this.checkedItems = checkedList;
        refreshItems();
    }

    public void setData(List<T> items) {
        this.items = items;
        // With null, items is cleared but the existing rows stay on screen.
        if (this.items != null) {
            rebuildItemRows();
        }
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public BaseFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // getItemList is also called while the base constructor runs, under the same rule as
        // getTitleName.
        List<T> lt = getItemList();
        setData(lt);
    }

    public T getItem(int index) {
        if (items == null || items.isEmpty()) return null;
        // An empty list or an out-of-range index returns null instead of throwing.
        if (index < 0 || index >= items.size()) return null;
        return items.get(index);
    }

    public class ItemLineView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
        private CheckBox firstBox;
        private CheckBox secondBox;

        public ItemLineView(Context context, int startIndex, int columnCount) {
            super(context);
            // The listeners are attached before bindRow, so setChecked in bindChecked fires
            // onCheckedChanged; that callback adds an item only when isItemChecked is false.
            initCheckBoxes();
            bindRow(startIndex, columnCount);
        }

        private void initCheckBoxes() {
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_dev_filter, this);
            firstBox = (CheckBox) rootView.findViewById(R.id.one_item);
            firstBox.setOnCheckedChangeListener(this);
            secondBox = (CheckBox) rootView.findViewById(R.id.two_item);
            secondBox.setOnCheckedChangeListener(this);

        }

        private void bindChecked(CheckBox checkBox, int pos) {
            boolean isChecked = isItemChecked(pos);
            checkBox.setChecked(isChecked);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (items == null || items.isEmpty()) return;
            // The tag is the item position set by bindBox.
            Integer pos = (Integer) buttonView.getTag();
            if (pos < 0 || pos >= items.size()) return;
            T gi = items.get(pos);
            // The item is added only when the subclass does not already report it checked, which
            // keeps duplicates out of checkedItems; an untick hands the item to the subclass to
            // remove.
            if (isChecked) {
                buttonView.setChecked(true);
                if (!isItemChecked(pos)) {
                    checkedItems.add(gi);
                }
            } else {
                buttonView.setChecked(false);
                onItemUnchecked(gi);
            }
        }

        public void bindRow(int startIndex, int columnCount) {
            // Row index times two: row 2 binds positions 4 and 5.
            int pos = startIndex * 2;
            bindBox(firstBox, pos);
            if (columnCount >= 2) {
                bindBox(secondBox, pos + 1);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's width, so the first column
                // stays aligned with the full rows.
                secondBox.setVisibility(View.INVISIBLE);
            }
        }

        private void bindBox(CheckBox checkBox, int position) {
            checkBox.setTag(Integer.valueOf(position));
            String text = getItemText(position);
            checkBox.setText(text);
            bindChecked(checkBox, position);
        }

    }

}
