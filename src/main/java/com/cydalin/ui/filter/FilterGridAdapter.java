/*
 * Adapter positions cover an optional header view and then the provider's items. The items are
 * read again on each call, so a redraw shows the selection held in the FilterItem objects. A tap
 * on a choice asks onItemChecked for the toggled state and then rebinds every row, which also
 * gives each click handler its current index. getSpanSize returns 3 or 1, so group headers fill a
 * whole row only in a grid of three spans.
 */
package com.cydalin.ui.filter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The items of a filter provider in a grid, under an optional header view. Group headers take a
 * whole row (getSpanSize), choices one cell; a click on a choice runs the provider's check rule.
 */
public class FilterGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_VIEW = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_ITEM = 2;
    private static final int SPAN_COUNT = 3;

    private final Context context;
    private final BaseFilterProvider provider;
    private View headerView;

    public FilterGridAdapter(Context context, BaseFilterProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    public void addHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    public List<FilterItem> getItems() {
        return provider.getItems();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public int getSpanSize(int position) {
        return getItemViewType(position) == TYPE_ITEM ? 1 : SPAN_COUNT;
    }

    /**
     * With a header view, item i sits at adapter position i + 1: position 0 is the header view and
     * position 1 is items[0].
     */
    private int offset() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        List<FilterItem> items = getItems();
        // If buildItems returns null, only the header view is counted, if there is one.
        return offset() + (items == null ? 0 : items.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < offset()) {
            return TYPE_HEADER_VIEW;
        }
        return getItems().get(position - offset()).isHeader ? TYPE_GROUP : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER_VIEW) {
            // The header view is not the holder's view itself; it is moved into this frame when
            // bound.
            FrameLayout frame = new FrameLayout(context);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view = frame;
        } else if (viewType == TYPE_GROUP) {
            view = new TextView(context);
        } else {
            CheckedTextView checked = new CheckedTextView(context);
            checked.setGravity(Gravity.CENTER);
            view = checked;
        }
        if (viewType != TYPE_HEADER_VIEW) {
            // A choice has its box above its word, which gets its column's width less 4dp a side.
            int side = viewType == TYPE_ITEM ? Math.round(4 * context.getResources().getDisplayMetrics().density) : 24;
            // At density 3 a choice gets 12 px a side; group headers get a fixed 24 px.
            view.setPadding(side, 24, side, 24);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_HEADER_VIEW) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            // A view can have only one parent, so the header view is taken out of any earlier
            // frame before it is added here; if it is already in this frame, nothing changes.
            if (headerView.getParent() != frame) {
                if (headerView.getParent() != null) {
                    ((ViewGroup) headerView.getParent()).removeView(headerView);
                }
                frame.removeAllViews();
                frame.addView(headerView);
            }
            return;
        }
        final int index = position - offset();
        final FilterItem item = getItems().get(index);
        ((TextView) holder.itemView).setText(item.text);
        if (holder.itemView instanceof CheckedTextView) {
            CheckedTextView checked = (CheckedTextView) holder.itemView;
            checked.setChecked(item.selected);
            checked.setCompoundDrawablesWithIntrinsicBounds(0, item.selected ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.checkbox_off_background, 0, 0);
            // A disabled choice is drawn disabled and takes no taps.
            checked.setEnabled(item.enabled);
            checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view does not toggle itself; its look changes only when the rebind reads
                    // the new selected values.
                    provider.onItemChecked(getItems(), index, !item.selected);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
