package com.cydalin.ui.device.switcher;

import android.content.Context;

import com.cydalin.spotmau.R;

/**
 * One switcher channel on the rename screen: its id ("ch1".."ch3") and the name being edited.
 * A channel without a stored name (null) starts with the default name of its id.
 */
class ChannelItem {
    private final Context context;
    private String channelId;
    private String name;

    ChannelItem(Context context) {
        this.context = context;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name == null && channelId != null) {
            name = context.getString(R.string.switcher_channel_default_name, channelId.replace("ch", ""));
        }
        this.name = name;
    }
}
