/*
 * Single-choice list of tone names. Each row is a SettingItemView whose title shows the string and
 * whose check mark shows only at selectedIndex. Tapping a row makes it the selection and rebinds
 * every row, so only one stays checked. Callers read the choice through getSelectedIndex.
 */
package com.cydalin.ui.mdb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.SettingItemView;

import java.util.List;

public class StringToneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> items;
    /**
     * Taken from the caller without a range check, so a value such as -1, or one not below the
     * item count, leaves no row checked.
     */
    private int selectedIndex;

    public StringToneAdapter(Context context, List<String> voices, int selectedIndex) {
        this.context = context;
        this.items = voices;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.mdb_local_tones_item, parent, false);
        return new StringToneViewHolder(context, itemView);
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String tone = items.get(position);
        // Only row 0 turns its item line off. Other rows turn the line back on, since the view
        // may be recycled from row 0.
        if (position == 0) {
            StringToneViewHolder vHolder = (StringToneViewHolder) holder;
            vHolder.toneItem.setItemLine(false);
        } else {
            ((StringToneViewHolder) holder).toneItem.setItemLine(true);
        }
        final StringToneViewHolder vHolder = (StringToneViewHolder) holder;
        vHolder.toneItem.getTitleTextView().setText(tone);
        vHolder.toneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind, then notifyDataSetChanged rebinds all rows
                // so the old check is cleared.
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });
        // Set on every bind so a recycled view does not keep the previous row's check state.
        vHolder.toneItem.setCheck(selectedIndex == position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return items != null ? items.size() : 0;
    }

    public static class StringToneViewHolder extends RecyclerView.ViewHolder {
        SettingItemView toneItem;

        public StringToneViewHolder(Context context, View itemView) {
            super(itemView);
            // The inflated layout's root must be a SettingItemView for this cast to succeed; its
            // title is limited to one line of about 10 ems with an end ellipsis.
            toneItem = (SettingItemView) itemView;
            toneItem.getTitleTextView().setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.public_list_margin_without_shade));
            toneItem.getTitleTextView().setMaxEms(10);
            toneItem.getTitleTextView().setSingleLine();
            toneItem.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
