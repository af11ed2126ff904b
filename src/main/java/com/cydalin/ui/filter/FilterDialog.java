/*
 * Lists the provider's filter items in a list built in code, with cancel and confirm buttons
 * beneath. A tap on a row runs the provider's check rule and redraws the list. Confirm gathers the
 * selected non-header items and hands that one list to each listener that is set, then closes.
 * Selection is held in the provider's FilterItem objects, so it carries over from one showing to
 * the next.
 */
package com.cydalin.ui.filter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选对话框：列出筛选项供勾选，确定后把选中的项交给回调
 */
public class FilterDialog extends DialogFragment {

    public interface OnApplyListener {
        void onApply(List<FilterItem> items);
    }

    public interface FilterCallback {
        void onConfirm(List<FilterItem> selectedList);
    }

    private final BaseFilterProvider provider;
    /**
     * Either listener may stay null; confirm calls the apply listener first, then the callback,
     * with the same list.
     */
    private OnApplyListener onApplyListener;
    private FilterCallback callback;
    /**
     * Null until onCreateDialog runs; before that, resetFilter changes the items but redraws
     * nothing.
     */
    private BaseAdapter adapter;

    public FilterDialog(BaseFilterProvider provider) {
        this.provider = provider;
    }

    public void setOnApplyListener(OnApplyListener listener) {
        this.onApplyListener = listener;
    }

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * 恢复默认选择：每组只选“全部”
     */
    public void resetFilter() {
        for (FilterItem item : provider.getItems()) {
            if (!item.isHeader) {
                item.selected = item.isBoundary;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the provider's order and includes "all" items. With a group of header, "all"
     * (selected), A and B, the result is just the "all" item; after A is tapped, onItemChecked
     * clears "all" and the result is [A].
     */
    private List<FilterItem> selectedItems() {
        List<FilterItem> selected = new ArrayList<>();
        for (FilterItem item : provider.getItems()) {
            if (!item.isHeader && item.selected) {
                selected.add(item);
            }
        }
        return selected;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setTitle(provider.getTitle());
        // The list is taken once here; the adapter and click handler keep this instance even if
        // setItems later replaces the provider's list.
        final List<FilterItem> items = provider.getItems();

        LinearLayout root = new LinearLayout(requireActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(requireActivity());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                // Headers and items with enabled false cannot be tapped, so the click handler
                // below never receives them.
                FilterItem item = items.get(position);
                return !item.isHeader && item.enabled;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call builds a new view whose check state comes from item.selected, so the
                // redraw after a tap shows the result of the rule.
                FilterItem item = items.get(position);
                TextView view;
                if (item.isHeader) {
                    view = new TextView(parent.getContext());
                } else {
                    CheckedTextView checked = new CheckedTextView(parent.getContext());
                    checked.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
                    checked.setChecked(item.selected);
                    view = checked;
                }
                view.setText(item.text);
                view.setPadding(32, 24, 32, 24);
                return view;
            }
        };
        listView.setAdapter(adapter);
        // The list has no header rows, so position indexes items directly. The opposite of the
        // current state is asked for, and the provider may overrule it: turning off the last
        // checked choice brings "all" back.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            FilterItem item = items.get(position);
            provider.onItemChecked(items, position, !item.selected);
            adapter.notifyDataSetChanged();
        });
        // Height 0 with weight 1 lets the list take the space left above the buttons.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(requireActivity());
        Button cancel = new Button(requireActivity());
        cancel.setText(R.string.common_cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(requireActivity());
        confirm.setText(R.string.common_ok);
        confirm.setOnClickListener(v -> {
            List<FilterItem> selected = selectedItems();
            if (onApplyListener != null) {
                onApplyListener.onApply(selected);
            }
            if (callback != null) {
                callback.onConfirm(selected);
            }
            dismiss();
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        dialog.setContentView(root);
        return dialog;
    }
}
