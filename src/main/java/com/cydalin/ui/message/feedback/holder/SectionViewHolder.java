/*
 * Binds a section header row by setting its title from the SectionItem's desc text; unlike the
 * message holders, it shows no time, avatar or send state.
 */
package com.cydalin.ui.message.feedback.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.message.feedback.model.SectionItem;

public class SectionViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    public SectionViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_section_title);
    }

    public void bind(SectionItem item) {
        titleView.setText(item.desc);
    }
}
