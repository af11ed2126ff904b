package com.cydalin.ui.mdb.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.DeviceSettingGridActivity;
import com.cydalin.ui.mdb.adapter.SettingGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可视门铃设置: the settings grid of a door bell. The rows follow setting_list_item_menu, whose
 * order SettingGridAdapter routes by.
 */
public class MdbSettingGridActivity extends DeviceSettingGridActivity {

    /**
     * Icons pair with setting_list_item_menu by index.
     */
    private static final int[] ICONS = new int[]{
            R.drawable.mdb_seting_ring, R.drawable.mdb_seting_detect, R.drawable.mdb_seting_alarm,
            R.drawable.mdb_seting_face, R.drawable.mdb_seting_voice, R.drawable.mdb_seting_storage,
            R.drawable.mdb_seting_confi, R.drawable.mdb_seting_info, R.drawable.mdb_seting_upgrade,
            R.drawable.mdb_seting_network
    };

    @Override
    public List<DeviceSettingItem> getSettingItems() {
        String[] names = getResources().getStringArray(R.array.setting_list_item_menu);
        int size = Math.min(names.length, ICONS.length);
        items = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            DeviceSettingItem item = new DeviceSettingItem();
            item.setTitle(names[i]);
            item.setValue(ICONS[i]);
            items.add(item);
        }
        return items;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new SettingGridAdapter(this, items, devId);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.mdb_setting_manager);
    }

    @Override
    public boolean supportsReboot() {
        return true;
    }

    /**
     * Whether this user may manage the door bell's faces (a device shared with the user); no hint.
     */
    public boolean initFooter() {
        return isSharedDevice();
    }

    /**
     * The same check, telling the user when the permission is missing.
     */
    public boolean canOperate() {
        return hasSharedPermission();
    }
}
