/*
 * Shows one zone's contents, looked up from the "zone_id" intent extra: its devices and scenes,
 * plus, for a family head viewing a non-fixed zone, the family members bound to it. onCreate loads
 * the group and closes with a toast if it is null. Otherwise it registers a device listener, sets
 * up the list and calls refreshView. refreshView picks the mode and then either builds the rows at
 * once or first fetches members and builds them in the request callback. buildItemList turns
 * members, devices and scenes into typed adapter rows and switches between the list and the empty
 * view, and device events from the shared listener manager rerun the same refresh path.
 */
package com.cydalin.ui.group.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.business.factory.FamilyIntegrateManager;
import com.cydalin.business.device.listener.DeviceEventListener;
import com.cydalin.business.device.listener.DeviceListenerManager;
import com.cydalin.business.device.listener.NoOpFamilyListener;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneBindUser;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.zone.bean.ZoneMember;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zone.adapter.ZoneDetailAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域详情
 */
public class GroupDetailActivity extends BaseActivity {

    private CustomTitlebar titlebar;
    private RecyclerView recyclerView;
    private AddDeviceView emptyView;
    private ZoneDetailAdapter adapter;
    /**
     * Row list handed to the adapter; buildItemList clears and refills this same instance on every
     * rebuild.
     */
    private List<ZoneDetailAdapter.ZoneDetailItem> items = new ArrayList<>();

    private ZoneGroup group;                        // 当前区域
    /**
     * Replaced by a new list on each successful load in loadMembers; buildItemList reads it only
     * in member mode.
     */
    private List<ZoneMember> members = new ArrayList<>();

    /**
     * Recomputed at the start of each refreshView, and buildItemList relies on it already being
     * set.
     */
    private boolean isMemberMode = false;           // 是否成员管理模式，为true时是成员管理模式，为false是设备、设备管理模式

    //监听设备
    private DeviceListenerManager observerManager = FamilyIntegrateManager.instance.getListenerManager();
    /**
     * Added in onCreate and removed in onDestroy through the shared listener manager, so its
     * callbacks reach group while the screen is open.
     */
    private DeviceEventListener listener = new NoOpFamilyListener() {
        @Override
        public void onDevicesAdded(List<ZoneGroup> groups) {
            // Refreshes only when the event's list contains this group, as judged by
            // ZoneGroup.equals.
            if (groups.contains(group)) {
                refreshView();
            }
        }

        // Single-group add events are ignored on this screen.
        @Override
        public void onDeviceEventAdded(ZoneGroup group) {

        }

        // When devices are ready, validateGroup decides whether to close the screen or redraw it.
        @Override
        public void onDevicesReady() {
            validateGroup();
        }
    };

    @Override
    public BasePresenter getPresenter() {
        // No presenter; this screen calls the AppServices services directly.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGroup();
        // When the lookup returns null, the screen shows a toast and closes before the listener,
        // the adapter or any refresh can read group.
        if (group == null) {
            ToastUtil.showShort(this, R.string.zone_invalid_hint);
            finish();
            return;
        }
        // This only registers the device listener. It runs after the null check
        // because every callback reads group.
        registerDeviceListener();
        setupRecyclerView();
        refreshView();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener so the manager stops calling back into this finished activity.
        unregisterListener();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_detail;
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findView(R.id.tbv_zone_detail_titlebarview);
        // Only the left back button is handled; other title bar buttons do nothing.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });

        recyclerView = (RecyclerView) findView(R.id.rv_zone_detail);
        emptyView = (AddDeviceView) findView(R.id.ll_zonedetail_empty);
        emptyView.getAddButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openGroupBindDevice(GroupDetailActivity.this, group.groupId);
            }
        });
    }

    private void registerDeviceListener() {
        observerManager.addListener(listener);
    }

    private void validateGroup() {
        // Closes the screen with a toast when the service's canDeleteZone check fails for this
        // group; otherwise the rows are rebuilt from current data.
        if (!AppServices.getFamilyDeviceService().canDeleteZone(group)) {  //当前区域在区域集合中不存在，则关闭界面
            finish();
            ToastUtil.showShort(this, R.string.zone_is_no_exist);
        } else {
            refreshView();
        }
    }

    //获取加载设备和情景
    private List<Object> getGroupItems() {
        // Devices are added before scenes, so buildItemList's i == 0 flag marks the first device,
        // or the first scene when there are no devices. Null or empty service results add nothing.
        List<Object> items = new ArrayList<>();
        //加载设备
        List<DeviceBase> devices = AppServices.getFamilyDeviceService().getZoneDevices(group);
        if (devices != null && !devices.isEmpty()) {
            items.addAll(devices);
        }
        //加载情景
        List<ControlScene> scenes = AppServices.getFamilyDeviceService().getZoneScenes(group);
        if (scenes != null && !scenes.isEmpty()) {
            items.addAll(scenes);
        }

        return items;
    }

    private void setupRecyclerView() {
        // Needs recyclerView set by bindViews and the non-null group that onCreate has checked.
        adapter = new ZoneDetailAdapter(this, group.groupId);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

    //加载当前的区域对象
    private void loadGroup() {
        // A missing extra falls back to -1, which is passed straight to the lookup.
        int zoneId = getIntent().getIntExtra("zone_id", -1);
        group = AppServices.getFamilyDeviceService().getZoneById(zoneId);
    }

    //刷新界面
    private void refreshView() {
        // Member mode needs both a family head and a non-fixed group; for example, a head on a
        // fixed zone gets the device view.
        isMemberMode = FamilyStorage.isFamilyHead() && !group.isFixed();
        updateTitle();
        if (isMemberMode) {
            // Asynchronous: here the rows are built in the request callback, not in this method.
            loadMembers();
        } else {
            buildItemList();
        }
    }

    /**
     * Row types passed to the adapter: 0 for the hint rows, 1 for members, 2 for devices, 3 for
     * scenes and 4 for the prompt rows. The boolean is true for the first member, the first device
     * or scene entry and each prompt row. Example: a head in member mode with no members and no
     * devices gets member hint, manage prompt, device hint and bind prompt, and the list stays
     * visible.
     */
    private void buildItemList() {
        items.clear();

        boolean isHead = FamilyStorage.isFamilyHead();
        if (isMemberMode) {
            ZoneDetailAdapter.ZoneDetailItem item = new ZoneDetailAdapter.ZoneDetailItem(0, false, getString(R.string.room_detail_member_hint));
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddMember();
                }
            });
            // The member hint row is checked unconditionally, while the device hint row below is
            // checked only for a family head.
            item.setChecked(true);
            items.add(item);

            if (members != null) {
                for (int i = 0; i < members.size(); i++) {
                    ZoneMember m = members.get(i);
                    item = new ZoneDetailAdapter.ZoneDetailItem(1, i == 0, m);
                    items.add(item);
                }
            }

            // A null or empty member list is replaced by a single prompt row that opens member
            // management.
            if (members == null || members.size() == 0) {
                item = new ZoneDetailAdapter.ZoneDetailItem(4, members == null || members.isEmpty(), getString(R.string.room_detail_member_mag));
                item.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddMember();
                    }
                });
                items.add(item);
            }
        }

        ZoneDetailAdapter.ZoneDetailItem item = new ZoneDetailAdapter.ZoneDetailItem(0, false, getString(R.string.room_detail_dev_hint));
        item.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddDevice();
            }
        });
        item.setChecked(isHead);
        items.add(item);

        boolean hasItems = false;

        List<Object> groupItems = getGroupItems();
        if (groupItems != null) {
            for (int i = 0; i < groupItems.size(); i++) {
                Object o = groupItems.get(i);
                // Anything that is not a DeviceBase becomes a scene row, since getGroupItems adds
                // only devices and scenes.
                int type = o instanceof DeviceBase ? 2 : 3;
                item = new ZoneDetailAdapter.ZoneDetailItem(type, i == 0, o);
                items.add(item);
            }

            hasItems = groupItems.size() > 0;
        }

        // Only a family head gets the bind prompt row; other users see just the device hint row
        // when the group is empty.
        if (isHead && !hasItems) {
            item = new ZoneDetailAdapter.ZoneDetailItem(4, groupItems == null || groupItems.isEmpty(), getString(R.string.room_detail_dev_bind));
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddDevice();
                }
            });
            items.add(item);
        }

        adapter.setItems(items);

        // In member mode the list stays visible even with no devices. Otherwise an empty group
        // shows the empty view, whose add button appears only for a head; for example, a non-head
        // on an empty zone sees the empty view with no button.
        if (hasItems || isMemberMode) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setButtonText(R.string.room_detail_dev_bind);
            emptyView.setAddBtnVisibility(isHead ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void unregisterListener() {
        observerManager.removeListener(listener);
    }

    //加载区域成员信息
    private void loadMembers() {
        showLoading(ResourceUtils.getString(R.string.room_member_req_ing));
        AppServices.getFamilyManager().getAllMembers(new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int errcode, List<FamilyMemberInfo> result) {
                // This is paired with the showLoading call at the start of loadMembers and
                // runs for both outcomes.
                dismissLoading();
                // On failure it returns before buildItemList, so the rows shown earlier stay
                // unchanged.
                if (errcode != 200) {
                    showMessage(ResourceUtils.getString(R.string.room_member_req_failed));
                    return;
                } else {
                    // A null result leaves members unchanged but still rebuilds the rows.
                    if (result != null) {
                        // Keeps bound users that match a family member who is not the head, in
                        // bound-user order; a user id listed twice among the bound users is added
                        // twice.
                        members = new ArrayList<>();
                        List<ZoneBindUser> users = AppServices.getFamilyDeviceService().getBindUsers(group);
                        for (ZoneBindUser u : users) {
                            for (FamilyMemberInfo m : result) {
                                if (!m.isFamilyHeader() && u.id == m.user_id) {
                                    ZoneMember member = new ZoneMember(group.groupId, m.name, m.phone, m.email, m.avatar, m.user_id);
                                    members.add(member);
                                }
                            }
                        }
                    }
                }

                buildItemList();
            }
        });
    }

    //打开添加设备界面
    private void openAddDevice() {
        AppNavigator.openGroupBindDevice(this, group.groupId);
    }

    //打开成员管理
    private void openAddMember() {
        AppNavigator.openGroupMembers(this, group.groupId);
    }

    //更新标题
    private void updateTitle() {
        String labelzone = RoomUtils.getGroupDisplayName(group);
        String zoneName = labelzone;
        // Fixed groups use the default title even when they have a display name.
        if (StringUtils.isEmpty(labelzone) || group.isFixed()) {
            zoneName = ResourceUtils.getString(R.string.room_detail_name_default);
        }
        titlebar.showBackAndTitle(zoneName);
    }
}
