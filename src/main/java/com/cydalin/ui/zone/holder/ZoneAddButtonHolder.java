/*
 * Holds an add button row whose hint text and click listener are supplied on each bind by the
 * detail adapter.
 */
package com.cydalin.ui.zone.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.AddHintView;

public class ZoneAddButtonHolder extends RecyclerView.ViewHolder {

    private AddHintView mAddHintView;

    public ZoneAddButtonHolder(View itemView) {
        super(itemView);
        mAddHintView = (AddHintView) itemView.findViewById(R.id.btn_add_hint);
    }

    public void bind(String hint, View.OnClickListener listener, boolean showDivider) {
        mAddHintView.setTvHintText(hint);
        // The listener goes on the hint view itself, so tapping it runs the item's action.
        mAddHintView.setOnClickListener(listener);
    }
}
