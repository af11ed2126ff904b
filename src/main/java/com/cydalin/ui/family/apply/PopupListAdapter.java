/*
 * ListView adapter for popup menus that shows a label per entry, with an optional icon, a per-row
 * text colour and a divider between rows. Each position has a selected flag, initialised to true,
 * that drives the icon's selected state. Callers can read or change the flags through
 * getSelectedStates before the next redraw.
 */
package com.cydalin.ui.family.apply;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class PopupListAdapter extends BaseAdapter {


    /**
     * Caches the three child views of a row and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class ItemHolder {
        TextView text;
        ImageView icon;
        View line;
    }

    private String[] items = null;
    private int[] icons = null;
    private Context context;
    private LayoutInflater inflater;
    private int layoutId;
    /**
     * Colour state list resource ids indexed by position; rows past the end of the array use the
     * default button text colour.
     */
    private int[] textColors;

    /**
     * Shared by every getView call and overwritten each time, so it only refers to the row
     * currently being bound.
     */
    private ItemHolder holder;

    /**
     * The selected states of popup items.
     */
    @SuppressLint("UseSparseArrays")
    private SparseArray<Boolean> selectedStates = new SparseArray<>(6);

    public PopupListAdapter(Context context, String[] items, int[] icons, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.icons = icons;
        // Marks every entry as selected up front.
        initSelection(items);
    }

    public void setTextColors(int[] colors) {
        textColors = colors;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int index) {
        // Always returns null; the labels are not exposed through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (items == null || items.length == 0)
            return view;
        if (view == null) {
            if (inflater == null)
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so layout params from the parent are not applied to the
            // root.
            view = inflater.inflate(layoutId, null, false);
            holder = new ItemHolder();
            holder.icon = (ImageView) view.findViewById(R.id.popupwindow_item_icon);
            holder.text = (TextView) view.findViewById(R.id.popupwindow_item_text);
            holder.line = view.findViewById(R.id.popupwindow_item_line);

            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        // Without icons, the icon view is hidden; with icons, the array must have an entry for
        // every position.
        if (icons == null || icons.length == 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setImageResource(icons[position]);
        }

        holder.text.setText(items[position]);

        // Items without a stored state count as selected.
        if (selectedStates.get(position) != null && !selectedStates.get(position)) {
            holder.icon.setSelected(false);
        } else {
            holder.icon.setSelected(true);
        }

        // Example: with two colours, positions 0 and 1 use them, while position 2 fails the length
        // < position + 1 check and gets the default colour.
        if (null == textColors || textColors.length <= 0
                || textColors.length < (position + 1)) {
            holder.text.setTextColor(context.getResources().getColorStateList(
                    R.color.public_color_text_btn));
        } else {
            holder.text.setTextColor(context.getResources().getColorStateList(
                    textColors[position]));
        }

        // The divider is hidden only under the last row.
        if (position == items.length - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void initSelection(String[] items) {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                selectedStates.put(i, true);
            }
        }
    }

    /**
     * Returns the live array rather than a copy, so changes show on the next getView.
     */
    public SparseArray<Boolean> getSelectedStates() {
        return selectedStates;
    }

    public boolean isSelected(int position) {
        return selectedStates.get(position);
    }
}
