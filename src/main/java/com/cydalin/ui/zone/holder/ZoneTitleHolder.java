package com.cydalin.ui.zone.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;

/**
 * Section title row of the zone detail list; the mark shows whether the section is checked and a
 * tap on the row runs the item's action.
 */
public class ZoneTitleHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private ImageView checkView;

    public ZoneTitleHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_zone_title);
        checkView = (ImageView) itemView.findViewById(R.id.iv_zone_title_check);
    }

    /**
     * Each bind replaces the click listener, so a recycled row runs only the current item's action.
     */
    public void bind(String title, boolean checked, View.OnClickListener listener) {
        titleView.setText(title);
        checkView.setVisibility(checked ? View.VISIBLE : View.GONE);
        itemView.setOnClickListener(listener);
    }
}
