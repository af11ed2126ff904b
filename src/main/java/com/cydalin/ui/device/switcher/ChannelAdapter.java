/*
 * Binds a list of ChannelItem objects to rows that each hold a ClearableEditText. Binding copies
 * an item's name into its field. A text watcher, set up once per holder, copies every edit back
 * into the item the holder currently shows, so the list itself becomes the edited result that
 * getItems returns. The list is held by reference.
 */
package com.cydalin.ui.device.switcher;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.view.ClearableEditText;

import java.util.List;

/**
 * Editable channel name rows of the switcher rename screen. Typed names are written back into
 * the items, which the screen reads on save.
 */
class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelHolder> {
    private final Context context;
    private final List<ChannelItem> items;

    ChannelAdapter(Context context, List<ChannelItem> items) {
        this.context = context;
        // The caller must pass a non-null list, since getItemCount reads it with no check.
        this.items = items;
    }

    List<ChannelItem> getItems() {
        return items;
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_switcher_modify_name, parent, false);
        return new ChannelHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        // The item is assigned before setText, so the watcher that setText fires writes the name
        // into this item, not into the item the recycled holder showed before.
        holder.item = items.get(position);
        holder.nameEdit.setText(holder.item.getName());
        // INVISIBLE instead of GONE keeps the divider's space on the last row. The check runs on
        // every bind because holders are reused at other positions.
        holder.divider.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        final ClearableEditText nameEdit;
        final View divider;
        ChannelItem item;

        ChannelHolder(View itemView) {
            super(itemView);
            nameEdit = (ClearableEditText) itemView.findViewById(R.id.et_modify_name);
            // Caps names at 6 characters. The filter also applies to text set from code, so a
            // longer stored name is cut to 6 characters when bound, and the watcher then writes
            // the shortened name into the item.
            nameEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            divider = itemView.findViewById(R.id.v_line);
            // One watcher per holder, writing into whichever item the holder shows now.
            nameEdit.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // item is null only until the holder's first bind.
                    if (item != null) {
                        item.setName(s.toString());
                    }
                }
            });
        }
    }
}
