/*
 * Builds the door lock's settings grid and keeps it refreshed. getSettingItems pairs one of two
 * title arrays with a matching icon array, choosing by isDoorLocked(), then drops entries
 * according to the temp-password flag and isOnlyBluetooth(). createAdapter wraps the list and
 * subscribes to message events, and every event calls refreshAdapter. onDestroy unsubscribes and
 * destroys the shared DoorLockStatusManager, which bindViews initialises once from the intent's
 * deviceId.
 */
package com.cydalin.ui.doorlock.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.DeviceSettingGridActivity;
import com.cydalin.ui.DeviceSettingGridActivity.DeviceSettingItem;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.doorlock.adapter.SettingGridAdapter;
import com.cydalin.ui.doorlock.connect.DoorLockStatusManager;
import app.component.AppServices;

import java.util.ArrayList;
import java.util.List;

public class DoorlockSettingGridActivity extends DeviceSettingGridActivity implements MessageEventListener {
    private SettingGridAdapter adapter2;
    private DoorLock doorLock;
    private DoorLockStatusManager presenter;

    /**
     * True only for a DoorLock whose isTempPassword() is true; the null check covers a device that
     * bindViews rejected.
     */
    private boolean initFooter() {
        return null != doorLock && doorLock.isTempPassword();
    }

    @Override
    public List<DeviceSettingItem> getSettingItems() {
        String[] array = null;
        int[] arrIcon = {R.drawable.door_seting_user, R.drawable.door_seting_confi, R.drawable.mdb_seting_alarm,
                R.drawable.door_seting_log, R.drawable.mdb_seting_info, R.drawable.door_seting_netconfi,
                R.drawable.mdb_seting_upgrade, R.drawable.door_temp_pwd};
        int[] arrIconCell = {R.drawable.door_seting_user, R.drawable.door_seting_confi, R.drawable.mdb_seting_alarm,
                R.drawable.door_seting_log, R.drawable.mdb_seting_info, R.drawable.door_seting_savepow,
                R.drawable.mdb_seting_upgrade};
        int size = 0;

        if (isDoorLocked()) {
            array = getResources().getStringArray(R.array.lock_setting_list_item_menu2);
            size = array.length;
            arrIcon = arrIcon.clone();
        } else {
            array = getResources().getStringArray(R.array.lock_setting_list_item_menu1);
            size = array.length;
            arrIcon = arrIconCell.clone();
        }
        items = new ArrayList<>(size);

        // Titles and icons are paired by index, so the chosen icon array needs at least as many
        // entries as the string array, or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < size; i++) {
            DeviceSettingItem item = new DeviceSettingItem();
            item.setTitle(array[i]);
            item.setValue(arrIcon[i]);
            items.add(item);
        }

        // With eight locked titles this removes the door_temp_pwd entry; size is decremented so
        // the Bluetooth-only removal below indexes the shortened list.
        if (isDoorLocked() && !initFooter()) {
            items.remove(size - 1);
            size--;
        }

        // Every branch removes the same position. Locked with the temp entry kept gives 8 - 3 = 5,
        // locked without it gives 7 - 2 = 5, and seven unlocked titles give 7 - 2 = 5. Index 5 is
        // the door_seting_netconfi or door_seting_savepow entry.
        if (isOnlyBluetooth()) {
            if (isDoorLocked() && initFooter()) {
                items.remove(size - 3);
            } else {
                items.remove(size - 2);
            }
        }

        return items;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        adapter2 = new SettingGridAdapter(this, items, devId);
        AppServices.getMessageManager().addEventListener(this);
        return adapter2;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.doorlock_manager_hint);
    }

    @Override
    public void openDeviceDetail() {
        DeviceDialogs.deleteDeviceDialog(this, device, true);
    }

    @Override
    public void onNoticesReceived(ArrayList<SMessage> notices) {
        refreshAdapter();
    }

    @Override
    public void onMessagesUpdated(ArrayList<SMessageContact> updated) {
        refreshAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppServices.getMessageManager().removeEventListener(this);
        if (null != presenter) {
            presenter.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSyncFinished() {
        refreshAdapter();
    }

    @Override
    public void bindViews() {
        // finish() does not return from this method, so super.bindViews and the status manager
        // setup still run for a rejected device, with doorLock left null.
        if (device instanceof DoorLock) {
            doorLock = (DoorLock) device;
        } else {
            showToast(R.string.global_invalid_device);
            finish();
        }
        super.bindViews();
        presenter = DoorLockStatusManager.getInstance();
        if (!presenter.isInitialized()) {
            String id = getIntent().getStringExtra("deviceId");
            presenter.init(id);
        }

    }

    @Override
    public boolean supportsReboot() {
        return false;
    }

}
