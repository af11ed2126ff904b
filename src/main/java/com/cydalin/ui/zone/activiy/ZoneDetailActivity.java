/*
 * Shows the devices and control scenes of one zone, which is looked up from the "zone_id" intent
 * extra, and lets the user filter them by category and by remote connection state. onCreate
 * resolves the zone, closes the screen if it cannot be found, registers for zone, scene and device
 * events, and sets up the title bar and the adapter. onStart, zone changes and scene changes all
 * go through reload, which rebuilds the list with the stored filter state. Device connection and
 * real-time updates instead pass the single changed device to the adapter. The filter dialog
 * reports back through onFilterApplied, which stores the chosen categories and states so the
 * dialog can be reopened with them. The listeners are removed in onDestroy.
 */
package com.cydalin.ui.zone.activiy;

import com.cydalin.spotmau.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.manager.callback.ConnectionInfo;
import com.cydalin.business.center.manager.callback.DeviceCenterListener;
import com.cydalin.business.center.manager.callback.DeviceStateInfo;
import com.cydalin.business.center.manager.callback.DeviceStateListener;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.business.scene.manager.SceneChangeListener;
import com.cydalin.business.scene.manager.SceneConflictManager;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.zone.manager.ZoneManager;
import com.cydalin.business.zone.listener.ZonesChangeListener;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.core.model.ConnectMode;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.core.model.Zone;
import com.cydalin.core.model.store.DeviceStore;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.smartctrl.helper.DialogHelper;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;
import com.cydalin.ui.zone.adapter.ZoneDeviceAdapter;
import com.cydalin.ui.zone.filter.ZoneFilterDialog;
import com.cydalin.ui.zone.filter.ZoneFilterListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分组详情<br/>
 */
public class ZoneDetailActivity extends BaseSpotmauActivity implements DeviceCenterListener, DeviceStateListener, SceneChangeListener
        , ZonesChangeListener, ZoneFilterListener {
    private TextView emptyText;
    private RecyclerView recyclerView;
    private CustomTitlebar titlebar;
    private ZoneDeviceAdapter adapter;
    /**
     * Set in loadZone; onCreate closes the activity when it is still null after that call.
     */
    Zone zone;
    //为true时同时显示情景
    boolean filtered = true;
    //所选设备类型：用于重新打开筛选窗口
    List<CategoryType> categories = new ArrayList<>();
    //所选设备连接状态：重新打开筛选窗口
    List<DeviceConnectState> devStatuses = new ArrayList<>();
    //从哪个界面进入的：默认为0，
    // 1表示从分组管理界面进入
    private int fromType = 0;

    //当前分组：是否存在情景联动
    boolean hasScenes = false;

    /**
     * 通过分类ID过滤
     */
    private List<Device> filterByCategory(List<Device> devices, List<CategoryType> categorys) {
        // A null or empty category list means no category filter, and the input list itself is
        // returned.
        if (categorys == null || categorys.isEmpty()) return devices;
        List<Device> list = new ArrayList<>();
        for (Device dev : devices) {
            for (CategoryType category : categorys) {
                // Categories are matched by id, and the break adds each device at most once even
                // if it matches several entries; for example, with categories {A, B}, a device of
                // category B is added once.
                if (dev.category.id == category.id) {
                    list.add(dev);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * 通过条件过滤
     */
    private List<Device> filterByCategoryAndState(List<Device> devices, List<CategoryType> categorys, List<DeviceConnectState> devStatus) {
        List<Device> list;
        Logger.info("ZoneDetailActivity", "categorys:" + categorys + " devStatus:" + devStatus);
        // Category filtering runs first; if it leaves nothing, the empty result is returned
        // without state filtering.
        list = filterByCategory(devices, categorys);//先按分类过滤
        if (list != null && !list.isEmpty()) //再按连接状态过滤
            list = filterByState(list, devStatus);
        return list;
    }

    private void updateAdapter(Object obj) {
        if (adapter != null) adapter.setData(obj);
    }

    private void refreshData(List<CategoryType> categorys, List<DeviceConnectState> devStatus, boolean filtered) {
        List<Device> devices = getZoneDevices();//获得所有设备
        // Records whether the zone has any device before filtering, which decides whether the
        // filter icon is enabled and which empty message is shown.
        boolean b = devices != null && !devices.isEmpty();
        titlebar.setRightIV2Enable(b);

        //按所选条件过滤设备
        List<Device> filterDevices = filterByCategoryAndState(devices, categorys, devStatus);

        List<ControlScene> scenes = getControlScenes();
        // hasScenes reflects the zone's scenes even when they are hidden, so the filter dialog
        // still knows they exist.
        hasScenes = scenes != null && !scenes.isEmpty();
        // When filtered is false, scenes are left out of the list but still count for the
        // empty-state check.
        if (filtered) {
            showContent(filterDevices, scenes, b, hasScenes);
        } else {
            showContent(filterDevices, null, b, hasScenes);
        }
    }

    private void showContent(List<Device> filterDevices, List<ControlScene> scenes, boolean hasChild, boolean hasScene) {
        // Both lists are empty here, which has three outcomes. If the zone has content that the
        // filter removed, the "no content" text is shown and the filter icon stays usable. If the
        // zone is really empty, an admin sees the empty list view, while other members see
        // zone_no_more_def.
        if ((filterDevices == null || filterDevices.isEmpty()) && (scenes == null || scenes.isEmpty())) {
            //按条件过滤没有内容，再判断是否无内容，以区分提示信息
            if (hasChild || hasScene) {
                titlebar.setRightIV2Enable(true);//有内容但被过滤掉，右上图标可点击
                emptyText.setText(R.string.zone_no_content);
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                if (FamilyManager.isFamilyAdmin()) { //管理员
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else { //普通成员
                    emptyText.setText(R.string.zone_no_more_def);
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                titlebar.setRightIV2Enable(false);//设备为空设置，右上图标不可点击
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
        // The adapter gets data in every branch, so a hidden list is cleared as well.
        adapter.setData(filterDevices, scenes);//设置数据
    }

    /**
     * 判断两个分组是否是父子分组
     */
    private boolean isChildOf(Zone child, Zone parent) {
        List<Zone> zones = Zone.getChildren(parent);
        // Membership is tested with contains, so it relies on Zone.equals.
        if (zones != null && zones.contains(child)) return true;
        else return false;
    }

    /**
     * 通过连接状态过滤设备
     */
    private List<Device> filterByState(List<Device> devices, List<DeviceConnectState> devStatus) {
        // Filtering happens only when exactly one state is chosen; choosing none or two or more
        // states keeps every device.
        if (devStatus == null || devStatus.isEmpty() || devStatus.size() >= 2)
            return devices;

        List<Device> result = new ArrayList<>();
        DeviceConnectState state = devStatus.get(0);
        for (Device dev : devices) {
            // Only the Remote connect-mode state is compared with the chosen state.
            if (state.equals(dev.getDeviceConnectState(ConnectMode.Remote)))
                result.add(dev);
        }
        return result;
    }

    private void readFromType() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, which means the normal entry path.
        fromType = intent.getIntExtra("from_type", 0);
    }

    /**
     * 注册相关监听器
     */
    private void registerListeners() {
        ZoneManager.getInstance().register(this);
        SceneConflictManager.getInstance().register(this);
        // The casts pick the register overload for each role, because this activity implements
        // both listener types.
        DeviceCenter.getInstance().register((DeviceCenterListener) this);//注册设备监听
        DeviceCenter.getInstance().register((DeviceStateListener) this);//注册设备状态更新监听器
    }

    /**
     * 反注册相关监听器
     */
    private void unregisterListeners() {
        ZoneManager.getInstance().unregister(this);
        SceneConflictManager.getInstance().unregister(this);
        DeviceCenter.getInstance().unregister((DeviceCenterListener) this);
        DeviceCenter.getInstance().unregister((DeviceStateListener) this);
    }

    /**
     * 设置标题栏
     */
    private void setupTitleBar() {
        if (zone != null) titlebar.setTitle(zone.name, R.drawable.ic_title_arrow);//设置名称
        // When opened from the zone management screen, the filter icon is hidden and a "finish"
        // text button is shown instead.
        if (fromType == 1) {//分组管理界面进入的：隐藏“筛选”按钮
            titlebar.setRightIV2Visible(false);
            titlebar.setRightTxt(ResourceUtils.getString(R.string.general_finish));//完成
        }
    }

    private void loadZone() {
        // -1 marks a missing id; zone then stays null.
        int zoneId = getIntent().getIntExtra("zone_id", -1);
        if (zoneId != -1) {
            zone = Zone.getById(zoneId);
        }

        // Read here so that setupTitleBar, which runs later in onCreate, sees fromType.
        readFromType();
    }

    private void setupRecycler() {
        // Created with no data; reload fills it in onStart.
        adapter = new ZoneDeviceAdapter(this, zone, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void reload() {
        // Reuses the last filter the user applied, so refreshes caused by events keep the current
        // selection.
        refreshData(categories, devStatuses, filtered);
    }

    private List<Device> getZoneDevices() {
        return DeviceStore.getDevicesByZone(zone);
    }

    private List<ControlScene> getControlScenes() {
        List<Object> sceneObjects;
        // For a managed zone the scenes come from ZoneManager.getScenes, otherwise from
        // Zone.getScenes. Only ControlScene entries are kept, and an empty list is returned
        // instead of null.
        if (ZoneManager.getInstance().isManaged(zone)) {
            sceneObjects = ZoneManager.getInstance().getScenes();
        } else {
            sceneObjects = Zone.getScenes(zone);
        }
        List<ControlScene> controlScenes = new ArrayList<>();

        if (sceneObjects != null) {
            for (Object obj : sceneObjects) {
                if (obj != null && obj instanceof ControlScene) {
                    controlScenes.add((ControlScene) obj);
                }
            }
        }

        return controlScenes;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_detail;
    }

    @Override
    public void onSceneChanged(int state, boolean b) {
        Logger.info("ZoneDetailActivity", "onScenesChangeListener:state=" + state);
        reload();
        if (b && zone != null) {
            DialogHelper.showSceneDialog((Context) this, (ControlScene) null);
        }
    }

    @Override
    public void onConnectionChanged(DeviceStateInfo deviceStateInfo, DeviceConnectState connectionState, String s, ConnectionInfo connectionInfo) {
        // Only devices whose group is this zone or one of its children are pushed to the adapter
        // as single objects; other devices are ignored.
        if (deviceStateInfo != null && deviceStateInfo.device != null) {
            Logger.info("ZoneDetailActivity", "connection chagned dev:" + deviceStateInfo.device + "， state:" + connectionState);
            Zone group = deviceStateInfo.device.group;
            //是当前分组下的设备更新数据
            if (group.id == zone.id || isChildOf(group, zone))
                updateAdapter(deviceStateInfo.device);
        }
    }

    @Override
    public void onRealTimeStateUpdated(DeviceStateInfo deviceStateInfo, String s, List<String> list) {
        // Same zone check as onConnectionChanged, triggered by real-time state updates instead.
        if (deviceStateInfo != null && deviceStateInfo.device != null) {
            Logger.info("ZoneDetailActivity", "onRealTimeStateUpdated dev:" + deviceStateInfo.device + "， jsState:" + s);
            Zone group = deviceStateInfo.device.group;
            //是当前分组下的设备更新数据
            if (group.id == zone.id || isChildOf(group, zone))
                updateAdapter(deviceStateInfo.device);
        }
    }

    @Override
    public void onZonesChanged(@NonNull List<Zone> list) {
        if (list == null) return;
        boolean toUpdate = false;
        // A reload is needed if the changed zones include this zone or any zone that is its child.
        if (list.contains(zone)) {
            toUpdate = true;
        } else {
            for (Zone z : list) {
                if (isChildOf(z, zone)) {
                    toUpdate = true;
                    break;
                }
            }
        }
        Logger.info("ZoneDetailActivity", "onZoneChanged:toUpdate=" + toUpdate);
        if (toUpdate) reload();
    }

    @Override
    public void onFilterApplied(boolean filtered, List<CategoryType> categorys, List<DeviceConnectState> devStatus) {
        // The selections are copied into the fields so the next time the dialog opens it shows
        // them again. refreshData then uses the lists exactly as received.
        this.filtered = filtered;
        this.categories.clear();
        this.categories.addAll(categorys);
        this.devStatuses.clear();
        this.devStatuses.addAll(devStatus);
        refreshData(categorys, devStatus, filtered);
    }

    @Override
    public void initViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.activity_zone_detail_title);
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton button, View view) {
                switch (button) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        // The dialog is opened with the current filter, the hasScenes flag and
                        // this activity as the listener that receives the result.
                        ZoneFilterDialog zoneFilterDialog = ZoneFilterDialog.newInstance(zone.id);
                        zoneFilterDialog.setFilter(filtered, categories, devStatuses);
                        zoneFilterDialog.setHasScenes(hasScenes);
                        zoneFilterDialog.setListener(ZoneDetailActivity.this);
                        zoneFilterDialog.show(getFragmentManager(), "zoneFilter");
                        break;
                    // Only shown when fromType is 1, and returns to the zone management screen.
                    case RighttvBtn://完成->返回到分组管理界面
                        finish();
                        break;
                }
            }
        });
        titlebar.setShadowLineVisibility(false);

        recyclerView = (RecyclerView) findViewById(R.id.activity_zone_detail_list);
        emptyText = (TextView) findViewById(R.id.empty_text);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * 清除列表
     */
    public void clearLists() {
        if (categories != null) categories.clear();
        if (devStatuses != null) devStatuses.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadZone must run first, because the listeners, the title bar and the adapter all depend
        // on zone and fromType.
        loadZone();
        if (zone == null) {
            ToastUtil.show(this, R.string.zone_get_error);
            finish();
            return;
        }

        registerListeners();

        setupTitleBar();

        setupRecycler();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before the filter lists are cleared, so no callback can reload
        // with half-cleared state.
        unregisterListeners();
        clearLists();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the list every time the screen becomes visible, so it reflects the current
        // stores.
        reload();
    }
}
