/*
 * Supplies the IPC variant of the device setting grid. The grid holds one tile per entry of
 * ipc_setting_list_item_menu, each paired by index with an icon, and is shown through
 * IpcSettingAdapter. The activity also declares reboot support and the countdown value the parent
 * grid uses.
 */
package com.cydalin.ui.ipc.setting;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.DeviceSettingGridActivity;

import java.util.ArrayList;
import java.util.List;

public class IpcSettingGridActivity extends DeviceSettingGridActivity {

    @Override
    public List<DeviceSettingItem> getSettingItems() {
        String[] setting_name_items = getResources().getStringArray(R.array.ipc_setting_list_item_menu);

        // Icons pair with titles by index. The loop runs over the string array length, so the
        // array may not hold more entries than this list has icons.
        int[] setting_image_items = new int[]{
                R.drawable.mdb_seting_info,
                R.drawable.ipc_seting_confi,
                R.drawable.ipc_seting_video,
                R.drawable.ipc_seting_sound,
                R.drawable.mdb_seting_storage,
                R.drawable.mdb_seting_upgrade
        };

        int size = setting_name_items.length;
        // Fills the items field inherited from the parent. createAdapter passes that same list on,
        // so getSettingItems must run before createAdapter.
        items = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            DeviceSettingItem item = new DeviceSettingItem();
            item.setTitle(setting_name_items[i]);
            item.setValue(setting_image_items[i]);
            items.add(item);
        }

        return items;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new IpcSettingAdapter(this, items, devId);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.ipc_setting_manager);
    }

    @Override
    protected int getRebootCountdown() {
        return 65;
    }

    @Override
    public boolean supportsReboot() {
        return true;
    }
}
