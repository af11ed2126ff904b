/*
 * Drives the device list view. start runs a full refresh and then subscribes through the model;
 * unbinding happens in onDestroy. Connection, attribute, device-update and upgrade callbacks only
 * repaint the title bar and device items. The group listener's events rerun the full refresh:
 * add-button flag, then rooms (which selects the first room and loads its devices), then title
 * bar. currentGroup holds the room being shown: each room load or tap replaces it, and onResume
 * reuses it.
 */
package com.cydalin.ui.x.devicelist;

import com.cydalin.business.device.listener.DeviceEventListener;
import com.cydalin.business.device.listener.NoOpFamilyListener;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeStatusListener;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.BasePresenter;

import java.util.List;

/**
 * 设备列表实现
 */
public class DeviceListPresenterImpl extends BasePresenter<DeviceListView> implements DeviceListPresenter,
        MonitorHost.ConnectStateListener,
        MonitorHost.NamedAttributeListener,
        UpgradeStatusListener,
        IDeviceSourceOperation.DeviceAddedListener{
    private DeviceListModel deviceModel;
    private ZoneGroup currentGroup;
    /**
     * These events can change the room list or its membership, so each one rebuilds everything
     * instead of repainting.
     */
    private DeviceEventListener groupChangeListener = new NoOpFamilyListener(){
        @Override
        public void onDeviceEventAdded(ZoneGroup g) {
            refreshAll();
        }

        @Override
        public void onDeviceEventRemoved(ZoneGroup g) {
            refreshAll();
        }

        @Override
        public void onMessageFailed(SMessage msg) {
            refreshAll();
        }

        @Override
        public void onDevicesReady() {
            refreshAll();
        }
    };

    public DeviceListPresenterImpl(DeviceListView view, DeviceListModel deviceModel) {
        super(view);
        this.deviceModel = deviceModel;
    }

    @Override
    public void start() {
        // Draws the current state first, then binds listeners so later events keep it current.
        refreshAll();

        //注册监听设备状态的改变
        bindListeners();
    }


    @Override
    public void refreshDevices() {
        refreshAll();
    }

    @Override
    public void setCurrentGroup(ZoneGroup g) {
        // Reached both from a room tap in the view and from loadRooms picking the first room.
        currentGroup = g;
        loadDevices(currentGroup);
    }

    @Override
    public ZoneGroup getCurrentGroup() {
        return currentGroup;
    }

    @Override
    public void onDestroy() {
        unbindListeners();
    }

    @Override
    public void onResume() {
        // Rooms are not reloaded here; only the kept room's devices are, and nothing loads if no
        // room was ever selected.
        updateAddButton();
        updateTitleBarView();
        if(null != currentGroup)
            loadDevices(currentGroup);
    }

    /**
     * 显示房间列表
     */
    private void loadRooms() {
        List<ZoneGroup> rooms = deviceModel.getRooms();
        if (isViewAttached()) {
            getView().showRooms(rooms);
            // A null or empty room list means the family has nothing to show; otherwise the first
            // room is selected, matching RoomTitleAdapter resetting its highlight to index 0.
            if(rooms != null && rooms.size() > 0){
                setCurrentGroup(rooms.get(0));
            }else{
                getView().showNoDevice();
            }
        }
    }

    /**
     * @param currentGroup 当前分组
     */
    private void loadDevices(ZoneGroup currentGroup) {
        if (isViewAttached()) {
            // Three outcomes: the room has devices and the list is shown; the room is empty but
            // the family has devices, giving the room placeholder (for example an empty room in a
            // family with 3 devices); or the family has none, giving showNoDevice.
            boolean hasDeviceRaw = deviceModel.hasDevices();
            List<DeviceBase> deviceItems = deviceModel.getSortedDevices(currentGroup);
            if (null == deviceItems || deviceItems.size() == 0) {
                if (hasDeviceRaw){
                    getView().setAddDeviceVisible(true);
                } else {
                    getView().showNoDevice();
                }
            } else {
                getView().setAddDeviceVisible(false);
                getView().showDevices(deviceItems);
            }

        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // Each registration has a matching removal in unbindListeners, called from onDestroy.
        deviceModel.addConnectStateListener(this);
        deviceModel.addNamedAttributeListener(this);
        deviceModel.addUpgradeStatusListener(this);
        deviceModel.addDeviceAddedListener(this);
        deviceModel.addDeviceEventListener(groupChangeListener);
    }

    /**
     * 刷新添加按钮、房间列表和标题栏
     */
    private void refreshAll(){
        // Setting the add-button flag first means any placeholder shown by loadRooms reads the
        // current role.
        updateAddButton();
        loadRooms();
        updateTitleBarView();
    }

    /**
     * 更新标题栏显示
     */
    private void updateTitleBarView(){
        // Callbacks that arrive while no view is attached are ignored.
        if(isViewAttached()){
            getView().updateTitleBar();
        }
    }

    /**
     * 更新新建按钮
     */
    private void updateAddButton() {
        boolean isAdmin = deviceModel.isFamilyAdmin();
        if(isViewAttached()) {
            getView().setAddButtonVisible(isAdmin);
        }
    }

    private void unbindListeners() {
        deviceModel.removeConnectStateListener(this);
        deviceModel.removeNamedAttributeListener(this);
        deviceModel.removeUpgradeStatusListener(this);
        deviceModel.removeDeviceAddedListener(this);
        deviceModel.removeDeviceEventListener(groupChangeListener);
    }

    /**
     * 监听设备状态的改变，并刷新
     * @param deviceMonitor 设备监听器
     * @param named 属性名
     * @param pps 参数列表
    * */
    @Override
    public void onNamedAttributes(DeviceMonitor deviceMonitor, String named, List<String> pps) {
        // These device-level callbacks never reload lists; the view's updateTitleBar also notifies
        // the device adapter, so items repaint too.
        updateTitleBarView();
    }

    @Override
    public void onConnectState(DeviceMonitor deviceMonitor, DeviceConnectState connectState, String s, Querying.QueryResultType queryResultType) {
        updateTitleBarView();
    }

    /**
     * 新增设备加入
     * @param deviceBase 设备信息
    * */
    @Override
    public void onDeviceUpdated(DeviceBase deviceBase) {
        updateTitleBarView();
    }

    /**
     * 设备升级状态更改
     * @param deviceId 设备ID
     * @param status 升级状态
    * */
    @Override
    public void onUpgradeStatusChanged(String deviceId, int status) {
        updateTitleBarView();
    }
}
