/*
 * Adapts a ListAdapter to TextSpinnerAdapter while leaving out the entry at the inherited position
 * from the count and from getItem.
 */
package com.cydalin.ui.view.spinner;

import android.content.Context;
import android.widget.ListAdapter;

public class SpinnerAdapterWrapper extends TextSpinnerAdapter {
    private final ListAdapter adapter;

    SpinnerAdapterWrapper(Context context,
                          ListAdapter adapter,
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

        this.adapter = adapter;
    }

    @Override
    public Object getItemText(int i) {
        // Reads the wrapped adapter directly, without the shift that getItem applies.
        return adapter.getItem(i);
    }

    @Override
    public int getCount() {
        // One less than the wrapped adapter, matching the single skipped entry.
        return adapter.getCount() - 1;
    }

    @Override
    public Object getItem(int i) {
        // Indexes at or past position move up by one. With position 1, index 0 maps to 0 and index
        // 1 maps to 2.
        return adapter.getItem(i >= position ? i + 1 : i);
    }
}
