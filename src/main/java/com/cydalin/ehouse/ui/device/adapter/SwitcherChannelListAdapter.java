/*
 * Supplies the rows of a device's switch-channel list: each row is a SwitcherChannelItem inflated
 * from the channel item layout and bound to the device id given at construction plus the channel
 * at that position.
 */
package com.cydalin.ehouse.ui.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cydalin.business.device.switcher.SwitchStatus;
import com.cydalin.spotmau.R;

import java.util.List;

public class SwitcherChannelListAdapter extends ArrayAdapter<SwitchStatus.Channel> {
    static final String LOG_TAG = "DeliveryReportAdapter";


    private String mDevId;

    public SwitcherChannelListAdapter(Context context, String devid, List<SwitchStatus.Channel> channels) {
        // The layout and text view ids go to ArrayAdapter, but getView below builds and binds rows
        // itself without calling super.getView.
        super(context, R.layout.switcher_channel_item, R.id.channel_id_tv, channels);
        mDevId = devid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwitcherChannelItem item;
        SwitchStatus.Channel channel = (SwitchStatus.Channel) getItem(position);
        // Inflate the view if converting View is null.
        if (convertView == null) {
            item = (SwitcherChannelItem)
                    LayoutInflater.from(getContext()).inflate(R.layout.switcher_channel_item, parent, false);
        } else if (!(convertView instanceof SwitcherChannelItem)) {
            // A recycled view of some other type is returned unchanged and is not bound to this
            // channel.
            return convertView;
        } else {
            item = (SwitcherChannelItem) convertView;
        }

        item.bind(mDevId,channel);

        return item;
    }

}
