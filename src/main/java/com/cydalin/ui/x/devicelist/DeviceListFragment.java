/*
 * Shows a horizontal strip of rooms above a list of the selected room's devices, or an add-device
 * placeholder when there is nothing to list. The fragment only renders: the presenter from
 * createPresenter decides what to show and calls back into showRooms, showDevices,
 * setAddDeviceVisible, showNoDevice and updateTitleBar. Room taps flow back to the presenter
 * through setCurrentGroup. The presenter sets addButtonVisible before the placeholder methods read
 * it. The title-bar buttons and the add flow depend on FamilyStorage.isFamilyHead, and the
 * adapter's guide is suspended while the fragment is stopped or hidden.
 */
package com.cydalin.ui.x.devicelist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseMvpFragment;
import com.cydalin.ui.device.bean.DeviceItem;
import com.cydalin.ui.device.deviceitem.DeviceItemFactory;
import com.cydalin.ui.device.tab.DeviceTabAdapter;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.entrance.activity.CommonSortActivity;
import com.cydalin.ui.grid.ScreenUtils;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备Fragment
 */
public class DeviceListFragment extends BaseMvpFragment<DeviceListPresenter> implements DeviceListView {
    /**
     * Its buttons and click callback are rebuilt on every updateTitleBarButtons call, based on the
     * user's role and the device count.
     */
    private CustomTitlebar titleBar;
    private RecyclerView roomRecyclerView;
    private RoomTitleAdapter roomTitleAdapter;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView deviceRecyclerView;
    private DeviceTabAdapter deviceAdapter;
    private GridLayoutManager gridLayoutManager;
    private AddDeviceView addDeviceView;
    /**
     * Cached from setAddButtonVisible and read only when a placeholder is shown, so it must be set
     * before showNoDevice or setAddDeviceVisible(true) runs.
     */
    private boolean addButtonVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_tab_fragment_device, container, false);
    }

    @Override
    protected void initView(View parentView) {
        // 标题栏
        titleBar = parentView.findViewById(R.id.tbv_dev_ls_titlebarview);

        roomRecyclerView = parentView.findViewById(R.id.rv_room_title);
        initRoomList();

        swipeLayout = parentView.findViewById(R.id.swipe_load_layout);
        // Pull-to-refresh only clears the spinner at once; this gesture reloads no data.
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉时直接结束刷新状态
                swipeLayout.setRefreshing(false);
            }
        });

        deviceRecyclerView = parentView.findViewById(R.id.swipe_target);
        ((SimpleItemAnimator) deviceRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        initDeviceList();

        // The placeholder stays as inflated until showNoDevice or setAddDeviceVisible(true) sets
        // its mode, texts and button action.
        addDeviceView = parentView.findViewById(R.id.ll_devlist_add_dev);
    }

    /**
     * 添加设备，仅家庭管理员可操作
     */
    private void onAddDeviceClicked() {
        // A user who is not the family head gets a toast, and neither the usage report nor the
        // navigation runs.
        if (!FamilyStorage.isFamilyHead()) {
            showToastResource(R.string.add_device_deny_tip);
            return;
        }
        UsageReporter.reportAppBehavior("shebei-tianjia", "shebei-tianjia-sby", "shebei-tianjia-sby", 1, null);
        AppNavigator.openManualAddDeviceList(getContext());

    }

    /**
     * 设备列表排序
     */
    private void onSortClicked() {
        // Skipped when getActivity() returns null.
        if(getActivity() != null) {
            // Starts the sort screen from the host activity; the null check covers a fragment that
            // is detached when the tap arrives.
            getActivity().startActivity(new Intent(getContext(), CommonSortActivity.class));
        }
    }

    private void initRoomList() {
        // Rooms scroll horizontally; a tap passes the room to the presenter, which stores it and
        // reloads that room's devices.
        roomTitleAdapter = new RoomTitleAdapter(getContext());
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        roomRecyclerView.setLayoutManager(manager);
        roomRecyclerView.setAdapter(roomTitleAdapter);
        roomTitleAdapter.setOnRoomClickListener(new RoomTitleAdapter.OnRoomClickListener() {
            @Override
            public void onRoomClick(RecyclerView.Adapter adapter, ZoneGroup zoneGroup, int position) {
                presenter.setCurrentGroup(zoneGroup);
            }
        });
    }

    private void initDeviceList() {
        // A span count of 1 gives a single column, so each device item takes a full row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        deviceRecyclerView.setLayoutManager(gridLayoutManager);
        deviceAdapter = new DeviceTabAdapter(getActivity());
        deviceRecyclerView.setAdapter(deviceAdapter);
        // 延迟后播放布局动画并刷新列表
        deviceRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                deviceRecyclerView.scheduleLayoutAnimation();
                deviceAdapter.notifyDataSetChanged();
            }
        }, 60);
    }

    /**
     * 更新标题栏
     */
    private void updateTitleBarButtons() {
        boolean isAdmin = FamilyStorage.isFamilyHead();
        // Counts every device, not just the current room's: with one device in total no sort icon
        // appears, with two it does.
        boolean showSort = DeviceCenter.getInstance().getAllDevices().size() > 1;

        // Four layouts: a head with more than one device gets sort and add, a head otherwise gets
        // add, any other user with more than one device gets sort, and the rest get the title
        // only.
        if (isAdmin) {
            if (showSort) {
                titleBar.showTitleWithRightIcons(getString(R.string.str_global_device_title),
                        R.drawable.btn_device_sort,
                        R.drawable.btn_device_add);
            } else {
                titleBar.showTitleAndRightIcon(getString(R.string.str_global_device_title), R.drawable.btn_device_add);
            }
            titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
                @Override
                public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                    switch (buttonType) {

                        // With two right icons, AlRightimgBtn carries sort and RightimgBtn carries
                        // add; when a head has a single icon, that icon is add, so it still
                        // arrives as RightimgBtn.
                        case AlRightimgBtn:// 设备分组排序
                            onSortClicked();
                            break;
                        case RightimgBtn:// 添加设备
                            onAddDeviceClicked();
                            break;
                    }
                }
            });
        } else {
            if (showSort) {
                titleBar.showTitleAndRightIcon(getString(R.string.str_global_device_title), R.drawable.btn_device_sort);
                titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                        switch (buttonType) {
                            // For users who are not the family head, the single right icon is
                            // sort, so here RightimgBtn maps to sort instead of add.
                            case RightimgBtn:// 设备分组排序
                                onSortClicked();
                                break;
                        }
                    }
                });
            } else {
                titleBar.showTitleOnly(getString(R.string.str_global_device_title));
            }
        }

    }

    /**
     * 房间内没有设备时显示添加设备视图，否则显示设备列表
     *
     * @param add 是否显示添加设备视图
     */
    @Override
    public void setAddDeviceVisible(boolean add) {
        // Used when the selected room is empty while the family has devices elsewhere; mode 4
        // makes the button bind devices to the current room.
        if (add) {// 添加设备
            addDeviceView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
            addDeviceView.setMode(4);
            addDeviceView.getAddButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZoneGroup zoneGroup = presenter.getCurrentGroup();
                    // Before any room is selected the tap does nothing.
                    if (null != zoneGroup) {
                        AppNavigator.openGroupBindDevice((Context) getActivity(), zoneGroup.groupId);
                    }
                }
            });
            addDeviceView.getTvHint().setText(R.string.room_no_dev_hint);
            addDeviceView.setImageResource(R.drawable.default_none);
            // The button appears only if the presenter last reported the user as family head.
            addDeviceView.setAddBtnVisibility(addButtonVisible ? View.VISIBLE : View.GONE);
        } else {
            // Hides the placeholder and restores the list containers that showNoDevice may have
            // hidden.
            addDeviceView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            roomRecyclerView.setVisibility(View.VISIBLE);
            // showNoDevice hid the device list itself.
            deviceRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setAddButtonVisible(boolean visible) {
        // Only stored; it takes effect the next time a placeholder is shown.
        this.addButtonVisible = visible;
    }

    @Override
    protected DeviceListPresenter createPresenter() {
        return new DeviceListPresenterImpl(this, new DeviceListModel());
    }

    @Override
    public void onDestroy() {
        // Listeners are unbound before super.onDestroy(); nothing happens if no presenter was created.
        if (presenter != null) {
            // The presenter's onDestroy removes every listener it registered on the model.
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void updateTitleBar() {
        updateTitleBarButtons();
        // Rebinding all items is how per-device changes repaint, because the presenter's
        // connection, attribute and upgrade callbacks only reach the view through updateTitleBar.
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDevices(List<DeviceBase> deviceItems) {
        ArrayList<DeviceItem> items = new ArrayList<>();
        // A null or empty list leaves the adapter's previous items in place; in that case the
        // presenter shows a placeholder instead.
        if (deviceItems != null && deviceItems.size() > 0) {
            for (DeviceBase dlt : deviceItems) {
                items.add(DeviceItemFactory.create(dlt, getContext()));
            }
            deviceAdapter.setItems(items);
        }
    }

    @Override
    public void showRooms(List<ZoneGroup> rooms) {
        // Sizes each tab for at most four columns, using ScreenUtils' column width: 2 rooms give
        // the width for 2 columns, while 7 rooms give the width for 4 columns, so the strip
        // scrolls.
        roomTitleAdapter.setItemWidth(ScreenUtils.getColumnWidth(getContext(), Math.min(4, rooms.size()), 0));
        roomTitleAdapter.setRooms(rooms);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The guide is suspended while hidden and resumed when shown again; hiding also schedules
        // the layout animation so items animate on the next layout.
        deviceAdapter.setGuideSuspended(hidden);
        if (hidden) {
            deviceRecyclerView.scheduleLayoutAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != presenter) {
            // The presenter refreshes the add-button flag and title bar and reloads the current
            // room's devices.
            presenter.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guide resumes only when isHidden() is false; otherwise it stays paused as set by onHiddenChanged or onStop.
        if (!isHidden()) {// 界面重新显示
            deviceAdapter.setGuideSuspended(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping always pauses the guide; onStart resumes it only if the fragment is not hidden.
        deviceAdapter.setGuideSuspended(true);
    }

    /**
     * 显示引导添加设备页面
     */
    @Override
    public void showNoDevice() {
        // Family-wide empty state: mode 0 and both list containers hidden. The button opens the
        // manual add list with no role check here, and only addButtonVisible decides whether it is
        // shown.
        addDeviceView.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
        deviceRecyclerView.setVisibility(View.GONE);
        addDeviceView.setMode(0);
        addDeviceView.getTvHint().setText(R.string.home_no_dev_hint);
        addDeviceView.setImageResource(R.drawable.default_device);
        addDeviceView.getAddButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openManualAddDeviceList(getContext());
            }
        });
        addDeviceView.setAddBtnVisibility(addButtonVisible ? View.VISIBLE : View.GONE);
    }

    public void refreshDevices(){
        // 刷新下设备
        if (null != presenter) {
            // Runs the presenter's full refresh of the add-button flag, rooms and title bar; does
            // nothing before the presenter exists.
            presenter.refreshDevices();
        }
    }
}
