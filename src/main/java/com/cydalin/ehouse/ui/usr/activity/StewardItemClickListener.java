package com.cydalin.ehouse.ui.usr.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cydalin.ehouse.ui.usr.adapter.StewardListItem;

/**
 * A tapped steward row tells the list which row it is, so the list expands that one.
 */
class StewardItemClickListener implements AdapterView.OnItemClickListener {
    final StewardListActivity activity;

    StewardItemClickListener(StewardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view instanceof StewardListItem) {
            ((StewardListItem) view).notifyItemClick(position);
        }
    }
}
