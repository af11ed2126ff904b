/*
 * Lists a device's operations in an expandable list so the user can pick some and save them.
 * initView reads the device id from the launching intent, gives it and the list view to
 * OneKeyOperationAdapter, loads the adapter's data, and passes child taps to the adapter's
 * selectChild. The title bar shows the device name when DeviceCenter knows the id. Its right text
 * button calls saveOperations and then closes the screen, and its left image button closes without
 * saving.
 */
package com.cydalin.ui.onekey.activity;

import com.cydalin.spotmau.R;
import android.view.View;
import android.widget.ExpandableListView;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.adapter.OneKeyOperationAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

public class OneKeyAddOperationActivity extends BaseSpotmauActivity {

    @Override
    public int getLayoutId() {
       return 2130903119;
    }

    private String deviceId;
    OneKeyOperationAdapter operationAdapter;
    private CustomTitlebar titlebar;


    @Override
    public void initView() {
        titlebar = (CustomTitlebar) findViewById(R.id.custombar);
        ExpandableListView listView=(ExpandableListView)findViewById(R.id.operation_list);
        // getStringExtra returns null when the "device_id" extra is absent, and that null is still
        // handed to the adapter and to DeviceCenter.
        deviceId=getIntent().getStringExtra("device_id");
        operationAdapter =new OneKeyOperationAdapter(this, listView, deviceId);

        listView.setAdapter(operationAdapter);

        // Loads after setAdapter, so the list is already bound when the adapter fills in its data.
        operationAdapter.loadData();
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning false leaves the list's own expand and collapse behaviour on group
                // taps in place.
                return false;
            }
        });
        // Passing null removes the default group indicator drawn beside each group row.
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int j, long l) {
                operationAdapter.selectChild(i, j);
                // The tapped group and child positions are recorded in the adapter first, and
                // false keeps the list's default click handling.
                return false;
            }
        });

        Device device = DeviceCenter.getInstance().getDevice(deviceId);
        // An unknown device only changes the title to an empty string; the right-hand text is the
        // same in both branches.
        if (device != null) {
            titlebar.setTitleAndRightText(device.name, ResourceUtils.getString(2131100890));
        } else {
            titlebar.setTitleAndRightText("", ResourceUtils.getString(2131100890));
        }
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton button, View v) {

                switch (button)
                {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        operationAdapter.saveOperations();
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onPreSetup() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
