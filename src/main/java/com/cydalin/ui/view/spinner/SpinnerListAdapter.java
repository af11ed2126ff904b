/*
 * Feeds a List to TextSpinnerAdapter, leaving the element at the inherited position out of the
 * count and out of getItem. getItemText reads the list without that shift.
 */
package com.cydalin.ui.view.spinner;

import android.content.Context;

import java.util.List;

public class SpinnerListAdapter<T> extends TextSpinnerAdapter {
    private final List<T> items;

    SpinnerListAdapter(Context context,
                       List<T> items,
                       int defaultTextLayout,
                       int defaultDropdownTextLayout,
                       TextFormatter textFormatter,
                       SpinnerAlignment spinnerAlignment) {
        super(
                context,
                defaultTextLayout,
                defaultDropdownTextLayout,
                textFormatter,
                spinnerAlignment
        );

        this.items = items;
    }

    @Override
    public T getItemText(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        // One less than the list size, matching the single skipped element.
        return items.size() - 1;
    }

    @Override
    public T getItem(int i) {
        // With items [A, B, C] and position 1, getItem(0) returns A and getItem(1) returns C.
        return i >= position ? items.get(i + 1) : items.get(i);
    }
}
