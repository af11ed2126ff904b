/*
 * Lets the user pick operations for one device in an expandable list and save them as the scene's
 * actions. The device comes from the "device_id" extra, which OnekeyAddExecuteActivity sends for
 * any device type it has no dedicated screen for. OneKeyOperationAdapter holds the list and the
 * choices. This activity opens every group, blocks collapsing and forwards child taps to the
 * adapter. The title bar's right text button saves through the adapter and closes. The back button
 * closes without saving.
 */
package com.cydalin.ui.onekey.execute;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import app.base.BasePresenter;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class OneKeyAddOperationActivity extends BaseActivity {
    /**
     * Read once in bindViews. It feeds both the adapter and the device lookup for the title, so
     * both see the same id.
     */
    private String deviceId;
    private CustomTitlebar titlebar;
    private OneKeyOperationAdapter adapter;

    @Override
    public void bindViews() {
        titlebar = findViewById(R.id.tb_onekey_addoperationlist_titlebarview);
        ExpandableListView expandableListView = findViewById(R.id.elv_onekey_addoperationlist);
        deviceId = getIntent().getStringExtra("device_id");
        // The adapter gets the list view so it can expand its own groups. expandAllGroups runs
        // after setAdapter, because the list has no groups to expand until an adapter is attached.
        adapter = new OneKeyOperationAdapter(this, expandableListView, deviceId);
        expandableListView.setAdapter(adapter);
        adapter.expandAllGroups();
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // consume group clicks so the groups cannot be collapsed
                return true;
            }
        });

        // The expand/collapse arrow is removed because the group click listener above stops groups
        // from collapsing.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter flips the tapped child's selection. Returning false leaves the click
                // unconsumed, so the list's default child-click handling still runs.
                adapter.toggleChild(groupPosition, childPosition);
                return false;
            }
        });

        // The device is null when the id is missing or unknown to DeviceCenter. The title then
        // falls back to an empty string, but the finish button still works.
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device != null) {
            titlebar.showBackTitleAndRightText(device.name, ResourceUtils.getString(R.string.str_gobal_finish));
            if (device instanceof DoorLock) {
                DoorLock doorLock = (DoorLock) device;
                // The extra footer view is added only for door locks that report themselves as
                // Bluetooth locks.
                if (doorLock.isBluetoothLock()) {
                    View inflate = LayoutInflater.from(OneKeyAddOperationActivity.this).inflate(R.layout.view_scene_condition_foot, null);
                    expandableListView.addFooterView(inflate);
                }
            }
        } else {
            titlebar.showBackTitleAndRightText("", ResourceUtils.getString(R.string.str_gobal_finish));
        }

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        // The chosen instructions are saved before the screen closes. The back
                        // button skips this step, so leaving by back discards the selection.
                        adapter.saveInstructions();
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekeyaddoperation;
    }

    @Override
    public void setUp() {

    }

    /**
     * No presenter is used here. All the screen's logic sits in the adapter and the listeners
     * wired in bindViews.
     */
    @Override
    public BasePresenter getPresenter() {

        return null;
    }
}
