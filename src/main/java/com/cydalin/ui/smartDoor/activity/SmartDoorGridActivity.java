/*
 * Builds the smart door settings grid and keeps it current with the message manager.
 * getSettingItems fills the items list, pairing each title from a string array with the icon at
 * the same index. createAdapter registers this activity as a message listener and wraps the items,
 * and each notice, message update or finished sync refreshes the adapter. onDestroy removes the
 * listener again, and reboot is not offered.
 */
package com.cydalin.ui.smartDoor.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.spotmau.R;
import com.cydalin.ui.DeviceSettingGridActivity;
import com.cydalin.ui.adapter.SettingGridAdapter;

import java.util.ArrayList;
import java.util.List;

import app.component.AppServices;

public class SmartDoorGridActivity extends DeviceSettingGridActivity implements MessageEventListener {

    @Override
    public List<DeviceSettingItem> getSettingItems() {
        String[] titles = getResources().getStringArray(R.array.sm_door_setting_list_item_menu);
        int[] icons = new int[]{
                R.drawable.door_seting_user,
                R.drawable.mdb_seting_info,
                R.drawable.door_seting_album,
                R.drawable.door_seting_log,
                R.drawable.door_seting_netconfi,
                R.drawable.mdb_seting_upgrade,
        };

        // Titles and icons are paired by index, so the string array and the icon list must keep
        // the same length and order.
        final int count = titles.length;
        // Replaces the base class's items list on each call, and createAdapter passes that list to
        // the adapter.
        items = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            DeviceSettingItem item = new DeviceSettingItem();
            item.setTitle(titles[i]);
            item.setValue(icons[i]);
            items.add(item);
        }
        return items;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // Registered here and removed in onDestroy, so message callbacks refresh the adapter only
        // while this page is alive.
        AppServices.getMessageManager().addEventListener(this);
        return new SettingGridAdapter(this, items, devId);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.sm_door_setting_manage_title);
    }

    @Override
    public void onNoticesReceived(ArrayList<SMessage> messages) {
        refreshAdapter();
    }
    @Override
    public void onMessagesUpdated(ArrayList<SMessageContact> messages) {
        refreshAdapter();
    }

    @Override
    protected void onDestroy() {
        AppServices.getMessageManager().removeEventListener(this);
        super.onDestroy();
    }
    @Override
    public void onSyncFinished() {
        refreshAdapter();
    }

    @Override
    public void bindViews() {
        super.bindViews();
    }

    @Override
    public boolean supportsReboot() {
        // Returning false tells the base grid that this device offers no reboot.
        return false;
    }
}
